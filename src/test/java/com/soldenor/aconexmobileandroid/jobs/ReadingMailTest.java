/*
 * Robolectric tests that drive the mail screens through AppRunner and check screen text, the
 * database, files on disk and the recipient status the server reports. `openInbox` logs in, opens
 * the mail menu and stores the resulting activity in `mail`, which every other helper reads, so
 * each test calls it first. Each helper action is followed by `runner.settle()`, so the next
 * lookup sees the screen that action produced. The platform never performs downloads here:
 * `playDownloads` replays the requests the app enqueued against the server, writes the files,
 * marks each request successful and sends the completion broadcast. `downloaded` remembers which
 * request ids were already replayed.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pspdfkit.ui.PdfActivity;
import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.view.DocsDetailForMailAttachmentActivity;
import com.soldenor.aconexmobileandroid.webservice.WSMailList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Reading mail: mailboxes, search and refine, the detail, the thread, attachments, mark
 * as unread and favorites, as Ann (inbox of Harbour Tower, seed data of the stub server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingMailTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own runner and
     * app.
     */
    private final AppRunner runner = new AppRunner();
    private final SoldenorApp app = (SoldenorApp) runner.app;
    /**
     * Ids of download requests that `playDownloads` has already replayed. `Set.add` returns false
     * for an id seen before, which is how a repeat is skipped, so a test can call `playDownloads`
     * after each action without fetching a file twice.
     */
    private final Set<Long> downloaded = new HashSet<>();
    /**
     * The activity the helpers search and click in. `openInbox` sets it, and the favorites tests
     * set it again after navigating through the menu, because the old activity is no longer on
     * top.
     */
    private Activity mail;

    /** The device: a downloads provider, and the public Download folder under external storage. */
    @Before
    public void device() {
        // Registers a package under the platform downloads provider's name, so the package manager
        // reports it as installed when the app asks before enqueuing.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // Points the public external directory at the external storage root, so public-directory
        // paths the app builds resolve under the same root the assertions look in.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private void openInbox() throws Exception {
        // `login` returns the activity it ends on; clicking the mail menu item on its shadow opens
        // the mail list. `settle` must run before `top()` so the new activity is already in front.
        shadowOf(runner.login("ann", "ann-pass")).clickMenuItem(R.id.menu_mail);
        runner.settle();
        mail = runner.top();
    }

    private ListView list() {
        return mail.findViewById(R.id.mail_list_fragment_lv);
    }

    /** Rows of the list, without its "load more" footer. */
    private int rows() {
        // The list carries a "load more" footer, so its adapter is a `HeaderViewListAdapter` that
        // counts one extra item. The wrapped adapter counts mails only: 33 loaded mails give 33
        // here, while position 33 in the list is still the footer.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
    }

    private void tapRow(int position) {
        // Builds the row through the adapter instead of using a laid-out child, so positions off
        // screen can be tapped. Positions include the footer: on a 25-mail page, `tapRow(25)` taps
        // "load more".
        list().getAdapter().getView(position, null, list()).performClick();
        runner.settle();
    }

    /** Taps a view the user can see. */
    private void click(View parent, int id) {
        // The test fails if the view, or any of its ancestors, is not visible, so a test cannot
        // press a control the user could not reach.
        assertTrue(parent.findViewById(id).isShown());
        parent.findViewById(id).performClick();
        runner.settle();
    }

    private void box(int position) {
        ((Spinner) mail.findViewById(R.id.mail_list_fragment_spnr_mail_box)).setSelection(position);
        runner.settle();
    }

    private void search(String text) {
        EditText search = mail.findViewById(R.id.mail_list_fragment_et_super_search);
        search.setText(text);
        // Setting the text alone starts nothing; the search runs when the editor action handler
        // receives the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.settle();
    }

    private void answer(int button) {
        ((AlertDialog) AppRunner.dialog()).getButton(button).performClick();
        runner.settle();
    }

    private View attachment(int index) {
        // Attachment rows appear in the order the detail lays them out. For mail 2001, child 0 is
        // the image file and child 1 is the registered document.
        return ((ViewGroup) mail.findViewById(R.id.mail_detail_fragment_ll_attachment)).getChildAt(index);
    }

    private String texts() {
        return runner.screenTexts();
    }

    private void offline() {
        // A null active network makes the app see no connection; this lasts for the rest of the
        // test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Plays DownloadManager: fetches each new request from the stub with its headers, writes the file, broadcasts completion. */
    private void playDownloads() throws Exception {
        // Request ids are scanned from 0 to 99 and gaps are skipped, so a request with an id of
        // 100 or more would never be replayed.
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < 100; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            // The null check comes before `add`, so an id that has no request yet is not marked
            // done and is still picked up on a later call.
            if (request == null || !downloaded.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // Sends the app's own request headers along, so the server answers exactly as it would
            // answer the real download manager.
            HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
            for (Pair<String, String> header : shadow.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            // The destination's folders may not exist yet, so they are created before the whole
            // response body is written in one go.
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // The status is set before the broadcast, so a receiver that asks the manager about
            // this id already sees it as successful; `settle` lets the receiver finish before the
            // next request.
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            runner.settle();
        }
    }

    private File attachmentFile(String name) {
        // Attachments are stored under a fixed subfolder of the app's download directory and named
        // by attachment id, for example `7001.png`, or `fav_7001.png` for a favorite.
        return new File(FileUtil.getExternalDownloadDirectoryPath() + "/Soldenor/MailAttachments/" + name);
    }

    /** Ann's own recipient status on the server, through the app's mail list request. */
    private String serverStatus(String mailId) {
        // Uses the app's own list request with `"id:" + mailId` as its query. Idling the main
        // looper delivers the response that was posted there; `get(0)` then expects exactly one
        // match and would throw on an empty list.
        WSMailList request = new WSMailList(app);
        request.executeService(0, "", "id:" + mailId);
        shadowOf(Looper.getMainLooper()).idle();
        return request.taskListMailModelArrayList.get(0).getToUserStatus();
    }

    // ---- jobs

    /** Inbox, first page then "load more"; Sent; web and device drafts; Outbox. */
    @Test
    public void mailboxesListTheirMails() throws Exception {
        // The header shows all 33 inbox mails, but the first page holds only 25.
        openInbox();
        assertTrue(texts().contains("Inbox | Results | (33)"));
        assertEquals(25, rows());
        // Position 25 is the footer, so this tap loads the remaining 8 mails.
        tapRow(25);
        assertEquals(33, rows());
        // The last row (index 32) is the oldest report. With nothing more to load, the footer at
        // position 33 is hidden.
        assertEquals("Daily site report 1", ((TaskListMailModel) list().getAdapter().getItem(32)).getSubject());
        assertEquals(View.GONE, list().getAdapter().getView(33, null, list()).getVisibility());

        box(1);
        assertTrue(texts(), texts().contains("Sent Mail | Results | (1)") && texts().contains("Crane permit"));
        box(2);
        assertTrue(texts(), texts().contains("Handover notes"));
        // Writes a device draft straight into the database. Switching to the device radio then
        // shows only that draft, not the web draft seen a moment before.
        Database db = app.getDatabase();
        db.insertDraftMail("501", "1001", "2024-03-20T10:00:00.000Z", "Letter", "Fence repair", "Ann Lee", "Bob Stone", "0",
                "", new MailDetailModel(), false);
        ((RadioButton) mail.findViewById(R.id.mail_list_fragment_rb_device)).setChecked(true);
        runner.settle();
        assertTrue(texts(), texts().contains("Fence repair") && !texts().contains("Handover notes"));
        // Writes an outbox entry straight into the database, so the Outbox box has exactly one
        // mail to list.
        db.insertOutBoxMailInfo("", 0, "Bob Stone", "Gate keys", "Letter", "1001", "", "2024-03-21T10:00:00.000Z", "");
        box(3);
        assertTrue(texts(), texts().contains("Mail Outbox | Results | (1)") && texts().contains("Gate keys"));
        // those are all the boxes: device drafts are reached through Drafts
        assertEquals(4, ((Spinner) mail.findViewById(R.id.mail_list_fragment_spnr_mail_box)).getAdapter().getCount());
    }

    /** Offline, a mailbox offers the mails read before, and their detail comes from the cache. */
    @Test
    public void offlineMailboxShowsCachedMails() throws Exception {
        // Opening row 2 (mail 2001) caches it; the mailbox is then reached offline.
        openInbox();
        tapRow(2);
        mail.onBackPressed();
        offline();
        box(1);
        // Sent has nothing cached, so confirming the prompt shows a message, and the second
        // positive button closes that message.
        assertTrue(texts(), texts().contains("No connection. Show the mails stored on this device?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(), texts().contains("No mails stored on this device."));
        answer(DialogInterface.BUTTON_POSITIVE);
        box(0);
        // Back in the Inbox, confirming shows only the one mail read before; its detail, including
        // the custom field, comes from the cache.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows());
        assertTrue(texts(), texts().contains("(1)") && texts().contains("Slab level query"));
        tapRow(0);
        assertTrue(texts(), texts().contains("HT-RFI-000001") && texts().contains("Cost impact | 1200 USD"));
    }

    /** The search box and the refine form send their criteria; the chips show them; the list is the server's answer. */
    @Test
    public void searchAndRefineFilterOnTheServer() throws Exception {
        openInbox();
        // The search is answered by the server; clearing it restores the full count of 33.
        search("slab");
        assertTrue(texts(), texts().contains("(2)") && texts().contains("Re: Slab level query"));
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_ibtn_search_clear);
        assertTrue(texts().contains("(33)"));

        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_tv_refine_search);
        assertTrue(texts(), texts().contains("Refine | Reset | Search | Mail No | Subject | Type")
                && texts().contains("Cost impact | Priority | Owner"));
        ((EditText) mail.findViewById(R.id.mail_options_dialog_fragment_et_subject)).setText("slab");
        ViewGroup custom = mail.findViewById(R.id.mail_options_dialog_fragment_ll_dynamic_fields);
        ((EditText) custom.getChildAt(0).findViewById(R.id.row_search_custom_field_text_et_value)).setText("1200");
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_search);
        assertTrue(texts(), texts().contains("(1) | Refine | My mail only | Subject:slab | Cost impact:1200 | HT-RFI-000001"));
        assertEquals(1, rows());

        // a user field is searched by the user's name
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_tv_refine_search);
        custom = mail.findViewById(R.id.mail_options_dialog_fragment_ll_dynamic_fields);
        // Child 2 of the dynamic fields is the user field. It opens a list dialog where row 1 is
        // picked and "done" confirms, and the chip shows the user's name.
        custom.getChildAt(2).findViewById(R.id.row_search_custom_field_spinner_tv_spnr).performClick(); // Owner
        ListView users = AppRunner.dialog().findViewById(R.id.common_list_lv);
        users.getAdapter().getView(1, null, users).findViewById(R.id.row_common_list_tv_item_name).performClick(); // Bob Stone
        AppRunner.dialog().findViewById(R.id.common_list_btn_done).performClick();
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_search);
        assertTrue(texts(), texts().contains("Owner:Bob Stone") && texts().contains("HT-RFI-000001"));

        // a sent-date range keeps the last day picked
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_tv_refine_search);
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_sent_date);
        DatePicker picker = AppRunner.dialog().findViewById(R.id.custom_date_picker_dp);
        // DatePicker months start at 0, so month 0 shows as "01". After two dates are picked, the
        // button text starts with the second one in day-month-year form, followed by a comma.
        picker.updateDate(2026, 0, 10);
        picker.updateDate(2026, 0, 12);
        AppRunner.dialog().findViewById(R.id.custom_date_picker_btn_done).performClick();
        TextView sentDate = mail.findViewById(R.id.mail_options_dialog_fragment_btn_sent_date);
        assertTrue(sentDate.getText().toString(), sentDate.getText().toString().startsWith("12-01-2026,"));
    }

    /** A restricted field of the refine form filters too (Ann's own sent mail carries "Internal ref"). */
    @Test
    public void refineByRestrictedField() throws Exception {
        openInbox();
        // Box 1 is Sent, whose mail carries the restricted field with the value AC-1.
        box(1);
        refineRestricted("AC-1");
        assertTrue(texts(), texts().contains("Internal ref:AC-1") && texts().contains("Crane permit"));
        refineRestricted("IR-9");
        assertTrue(texts(), texts().contains("Internal ref:IR-9") && texts().contains("No search results."));
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_tv_refine_search);
        // Reset clears the restricted value, so the next search shows no "Internal ref" chip and
        // the sent mail again.
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_reset);
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_search);
        assertTrue(texts(), !texts().contains("Internal ref") && texts().contains("Crane permit"));
    }

    /**
     * Opens the refine form each time, fills the text value of the second restricted row (child 1)
     * and runs the search.
     */
    private void refineRestricted(String value) {
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_tv_refine_search);
        ViewGroup restricted = mail.findViewById(R.id.mail_options_dialog_fragment_ll_restricted_fields);
        ((EditText) restricted.getChildAt(1).findViewById(R.id.row_search_restricted_field_text_et_value)).setText(value);
        click(mail.getWindow().getDecorView(), R.id.mail_options_dialog_fragment_btn_search);
    }

    /** Every section of the detail; the mail is then read on the server and cached. */
    @Test
    public void readMailShowsItsSectionsAndMarksItRead() throws Exception {
        openInbox();
        // Before the detail is opened, the server reports the mail as unread; opening it is what
        // changes that.
        assertEquals("Unread", serverStatus("2001"));
        tapRow(2);
        String detail = texts();
        for (String part : new String[]{"HT-RFI-000001 | REQUEST FOR INFORMATION | Slab level query", "From | Mr Bob Stone (Stone Design)",
                "To | Ann Lee (Acme Build) | Cc | Carl Diaz (Acme Build)", "Sent | 01-Mar-2024 09:30 | Status | Open",
                "Response required by | 31-Dec-2099", "View thread", "slab.png | Tap to download | 70 B",
                "HT-DWG-0001 | Ground floor plan | Revision A", "Attributes | Zone | Zone A", "Details | Cost impact | 1200 USD | Priority | High"}) {
            // The failure message includes the whole screen text, so a missing section shows what
            // was shown instead.
            assertTrue(part + " in " + detail, detail.contains(part));
        }
        assertEquals(View.VISIBLE, mail.findViewById(R.id.mail_detail_fragment_wv_message_body).getVisibility());
        assertEquals("Read", serverStatus("2001"));
        // The first argument is the same "1001" id the other cache checks use; the second is the
        // mail id.
        assertTrue(app.getDatabase().isMailCached("1001", "2001"));
    }

    /** The thread lists its mails; tapping one shows it. */
    @Test
    public void threadShowsItsMails() throws Exception {
        openInbox();
        tapRow(2);
        // Once the thread is expanded, the link reads "Hide thread" and each row shows a mail's
        // number, sender and date.
        click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_tv_view_thread);
        assertTrue(texts(), texts().contains("Hide thread | HT-RFI-000001 | Mr Bob Stone (Stone Design) | 01-Mar-2024 | HT-LTR-000002 | Mr Carl Diaz (Acme Build) | 02-Mar-2024"));
        ViewGroup thread = mail.findViewById(R.id.mail_detail_fragment_ll_view_thread);
        // Child 1 is the reply; tapping it replaces the detail with that mail.
        click(thread.getChildAt(1), R.id.row_mail_view_thread_rl_mail_thread_view);
        assertTrue(texts(), texts().contains("HT-LTR-000002 | LETTER | Re: Slab level query") && texts().contains("Level is +12.40 as built."));
    }

    /** A single file downloads (the stub serves it with the app's headers) and then opens in the viewer of its type. */
    @Test
    public void singleAttachmentDownloadsThenOpens() throws Exception {
        openInbox();
        tapRow(2);
        click(attachment(0), R.id.row_attachment_detail_rl_parent);
        // The row switches to a downloading state as soon as the request is enqueued, before any
        // bytes exist.
        assertTrue(texts(), texts().contains("slab.png | Downloading…"));
        playDownloads();
        assertTrue(texts(), texts().contains("slab.png | Tap to view"));
        // The stored file is named by attachment id and keeps the extension; its 70 bytes match
        // the "70 B" shown in the detail.
        assertTrue(attachmentFile("7001.png").length() == 70);
        click(attachment(0), R.id.row_attachment_detail_rl_parent);
        // `runner.external` holds the intents sent to other apps; the last one is the view
        // request, typed by the file's MIME type.
        Intent view = runner.external.get(runner.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
    }

    /** "N attachments" opens the attachment pane; a PDF there downloads and opens in the PDF viewer. */
    @Test
    public void attachmentPaneOpensPdfInViewer() throws Exception {
        openInbox();
        tapRow(4);
        assertTrue(texts(), texts().contains("Survey results") && texts().contains("2 attachments"));
        // A mail with several files shows a single summary row with its own id, which opens the
        // attachment pane instead of downloading.
        click(attachment(0), R.id.row_attachment_detail_rl_parent_multiple);
        assertTrue(texts(), texts().contains("Attachments | survey.pdf | Tap to download | 193 B | notes.txt | Tap to download | 24 B"));
        View pdf = ((ViewGroup) mail.findViewById(R.id.fragment_mail_attachment_data_ll_attachment)).getChildAt(0);
        click(pdf, R.id.row_attachment_detail_rl_parent);
        playDownloads();
        assertTrue(texts(), texts().contains("survey.pdf | Tap to view"));
        click(pdf, R.id.row_attachment_detail_rl_parent);
        // PDFs open in the in-app PDF viewer activity rather than through an external intent.
        assertTrue(runner.top() instanceof PdfActivity);
        assertTrue(texts(), texts().contains("survey.pdf"));
    }

    /** A registered document opens its detail. */
    @Test
    public void registeredDocumentAttachmentOpensDocument() throws Exception {
        openInbox();
        tapRow(2);
        // A registered document uses a different row layout from a file; tapping it opens the
        // document detail activity.
        click(attachment(1), R.id.row_document_attachment_detail_rl_parent);
        assertTrue(runner.top() instanceof DocsDetailForMailAttachmentActivity);
        assertTrue(texts(), texts().contains("Document No | HT-DWG-0001 | Title | Ground floor plan | Revision | A"));
    }

    /** Mark as unread sets the mail unread on the server. */
    @Test
    public void markAsUnreadChangesTheServer() throws Exception {
        openInbox();
        tapRow(2);
        // Opening the detail marked the mail read, so the later change back to unread shows that
        // the button took effect.
        assertEquals("Read", serverStatus("2001"));
        click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_imgbtn_unread);
        click(AppRunner.dialog().getWindow().getDecorView(), R.id.mail_rply_forward_dialog_btn_mark_as_unread);
        assertEquals("Unread", serverStatus("2001"));
    }

    /** The star keeps the mail and its files on the device; the Favorites tab lists it; removing it empties the tab. */
    @Test
    public void favoriteMailAndRemoveIt() throws Exception {
        openInbox();
        // The Inbox / Favorites radio group stays hidden while there are no favorites.
        assertEquals(View.GONE, mail.findViewById(R.id.mail_list_fragment_rg_mails).getVisibility());
        tapRow(2);
        click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_imgbtn_favorite);
        assertTrue(texts(), texts().contains("Add to favorites?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Starring enqueues downloads for the mail's files: its attachment is kept under a `fav_`
        // name, and the registered document is kept as `3001.pdf`.
        playDownloads();
        assertTrue(app.getDatabase().isMailFavorite("2001"));
        assertTrue(attachmentFile("fav_7001.png").exists());
        assertTrue(new File(FileUtil.getExternalDownloadDirectoryPath() + "/Soldenor/3001.pdf").exists());
        // Reopening mail through the menu gives a fresh list activity, which shows the radio group
        // now that a favorite exists.
        shadowOf(mail).clickMenuItem(R.id.menu_mail);
        runner.settle();
        mail = runner.top();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.mail_list_fragment_rg_mails).getVisibility());
        ((RadioButton) mail.findViewById(R.id.mail_list_fragment_rb_favorites)).setChecked(true);
        runner.settle();
        assertEquals(1, rows());
        assertTrue(texts(), texts().contains("Slab level query"));

        tapRow(0);
        click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_imgbtn_favorite);
        assertTrue(texts(), texts().contains("Remove from favorites?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.getDatabase().isMailFavorite("2001"));
        // Removing the last favorite hides the group again and brings back the Inbox list with all
        // 33 mails.
        assertEquals(View.GONE, mail.findViewById(R.id.mail_list_fragment_rg_mails).getVisibility());
        assertTrue(texts(), texts().contains("(33)"));
    }

    /** Edit, tick, Remove: the count follows the removals; with none left the inbox's list returns. */
    @Test
    public void editRemovesFavoritesUntilTheInboxReturns() throws Exception {
        openInbox();
        // Rows 2 and 3 are starred one after the other, and each one's downloads are replayed
        // before the next is starred.
        for (int row = 2; row <= 3; row++) {
            tapRow(row);
            click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_imgbtn_favorite);
            answer(DialogInterface.BUTTON_POSITIVE);
            playDownloads();
        }
        shadowOf(mail).clickMenuItem(R.id.menu_mail);
        runner.settle();
        mail = runner.top();
        ((RadioButton) mail.findViewById(R.id.mail_list_fragment_rb_favorites)).setChecked(true);
        runner.settle();
        assertEquals(2, rows());
        // Removes one favorite per pass: `left` is the number of favorites still there after that
        // pass.
        for (int left = 1; left >= 0; left--) {
            click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_btn_edit);
            // Ticks the first row's remove box in edit mode; after the first removal, row 0 is the
            // remaining favorite.
            list().getAdapter().getView(0, null, list()).findViewById(R.id.row_mail_list_chkbox_remove).performClick();
            click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_btn_remove);
            if (left == 1) {
                assertEquals("(1)", ((TextView) mail.findViewById(R.id.mail_list_fragment_tv_total_mail)).getText().toString());
                assertEquals(1, rows());
                // Position 1 is now the footer, which stays hidden in the favorites list.
                assertEquals(View.GONE, list().getAdapter().getView(1, null, list()).getVisibility());
            }
        }
        assertEquals(View.GONE, mail.findViewById(R.id.mail_list_fragment_rg_mails).getVisibility());
        assertTrue(texts(), texts().contains("(33)"));
    }

    // ---- rules and error paths

    /** The cache keeps at most the set number of mails, dropping the oldest. */
    @Test
    public void cacheKeepsOnlyTheLimit() throws Exception {
        openInbox();
        // `commit` writes synchronously, so the next cache write already sees the limit of 1.
        app.sharedPreferences.edit().putInt(app.getString(R.string.pref_max_mail_stored_in_cache), 1).commit();
        // Row 0 is mail 2004 and row 2 is mail 2001; caching the second pushes the first out.
        tapRow(0);
        mail.onBackPressed();
        tapRow(2);
        assertFalse(app.getDatabase().isMailCached("1001", "2004"));
        assertTrue(app.getDatabase().isMailCached("1001", "2001"));
    }

    /** Restricted fields show only to the sender's organization; a sent mail offers no "unread". */
    @Test
    public void restrictedFieldsOnlyForSenderOrganization() throws Exception {
        openInbox();
        tapRow(2);
        // The inbox mail's restricted field is hidden because the reader belongs to a different
        // organization than its sender.
        assertFalse(texts(), texts().contains("Internal ref"));
        mail.onBackPressed();
        box(1);
        tapRow(0);
        assertTrue(texts(), texts().contains("Crane permit") && texts().contains("Internal ref | AC-1"));
        // The mail in Sent was sent by the reader's own organization, so its restricted field
        // shows; the unread button is gone.
        assertEquals(View.GONE, mail.findViewById(R.id.mail_detail_fragment_imgbtn_unread).getVisibility());
    }

    /** A search the server finds nothing for says so; offline, the thread and downloads are refused. */
    @Test
    public void noResultAndOfflineRefusals() throws Exception {
        openInbox();
        search("crane");
        // The server answers "crane" with nothing, so the app shows both a "No results." dialog
        // and an empty-list message; the dialog is then confirmed.
        assertTrue(texts(), texts().contains("No results.") && texts().contains("No search results."));
        answer(DialogInterface.BUTTON_POSITIVE);
        click(mail.getWindow().getDecorView(), R.id.mail_list_fragment_ibtn_search_clear);
        tapRow(2);
        offline();
        click(mail.getWindow().getDecorView(), R.id.mail_detail_fragment_tv_view_thread);
        assertTrue(texts(), texts().contains("No internet connection."));
        answer(DialogInterface.BUTTON_POSITIVE);
        click(attachment(0), R.id.row_attachment_detail_rl_parent);
        assertTrue(texts(), texts().contains("No internet connection."));
        // An empty `downloaded` set and a request count of zero together show that the refused tap
        // never reached the download manager.
        assertTrue(downloaded.isEmpty() && shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 0);
    }
}
