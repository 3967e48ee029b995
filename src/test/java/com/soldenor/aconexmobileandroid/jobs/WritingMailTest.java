/*
 * Drives the mail composer through the UI as signed-in project users and checks each result on the
 * Sent box, another user's inbox, the Outbox or the Drafts list. Tests log in through AppRunner
 * and then chain helpers such as click, choose, type and send. Each helper ends with
 * runner.settle, so the next step reads a settled screen. Results are read from
 * runner.screenTexts, or from row texts that texts joins with "|" and that row matches cell by
 * cell. The nested Media provider answers MediaStore queries for the camera, recorder and gallery
 * flows, keeping inserted rows in memory.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.chipsedittext.SoldenorMultiAutoCompleteTextView;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Writing mail: compose, reply / forward, outbox, drafts, transmit and capture. */
@RunWith(RobolectricTestRunner.class)
public class WritingMailTest {
    /**
     * box() selects by position, so these values must follow the spinner's item order.
     */
    private static final int INBOX = 0, SENT = 1, DRAFTS = 2, OUTBOX = 3; // positions in the mail box spinner
    private final AppRunner runner = new AppRunner();

    @Test
    public void newMailReachesTheRecipientsAndTheSentBox() throws Exception {
        newMail();
        // choose takes the container, then the row index in it, then the option index in the
        // picker dialog's list.
        choose(R.id.new_mail_activity_ll_fields, 0, 0); // Request for Information
        text(R.id.new_mail_activity_ll_custom_fields, 0, "1500"); // Cost impact
        choose(R.id.new_mail_activity_ll_custom_fields, 1, 0); // Priority: High
        ((LinearLayout) runner.top().findViewById(R.id.new_mail_activity_ll_custom_fields)).getChildAt(2) // Owner, a user
                .findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        // The Owner picker lets several rows be marked: tapping the name marks it, and Done
        // confirms the choice.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv), "Bob Stone - Stone Design").findViewById(R.id.row_common_list_tv_item_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_list_btn_done).performClick();
        text(R.id.new_mail_activity_ll_custom_fields, 3, "IR-77"); // Internal ref, a restricted field
        // "bo" narrows the suggestions and type taps the first one; the assertion below shows that
        // it became "Bob Stone,".
        type(R.id.new_mail_activity_et_to, "bo");
        click(R.id.new_mail_activity_btn_directory);
        // The directory row's Cc button puts the person in Cc, not To.
        row(runner.top().findViewById(R.id.directory_list_fragment_lv), "Carl Diaz").findViewById(R.id.row_directory_list_btn_cc).performClick();
        click(R.id.directory_list_fragment_btn_done);
        attachDownload("notes.txt", "site notes");
        // A chosen recipient ends with a comma, the separator that the recipient field keeps
        // between names.
        assertEquals("Bob Stone,", field(R.id.new_mail_activity_et_to));
        assertEquals("Carl Diaz,", field(R.id.new_mail_activity_et_cc));
        send("Pile test results");

        openMail(SENT, "Pile test results");
        // Each argument is checked on its own, so the arguments can come in any order, but inside
        // one argument the "|"-joined cells must appear in screen order.
        assertShows("| HT-RFI-000003 | REQUEST FOR INFORMATION | Pile test results | From | Ms Ann Lee (Acme Build) "
                + "| To | Bob Stone (Stone Design) | Cc | Carl Diaz (Acme Build) |", "| notes.txt | Tap to download | 10 B |",
                "| Cost impact | 1500 USD | Priority | High | Owner | Bob Stone |", "| Internal ref | IR-77 |", "| Message | Body text. |");
        // The Cc recipient logs in to confirm that the mail reached that user's list.
        switchUser("carl", "carl-pass");
        shadowOf(runner.top()).clickMenuItem(R.id.menu_mail);
        runner.settle();
        assertTrue(listed("Pile test results"));
    }

    @Test
    public void attachmentsFromCameraRecorderGalleryAndDocumentsAreSent() throws Exception {
        // Registering Media under the "media" authority routes MediaStore content URIs to it; its
        // rows list is read below to find the recording.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newMail();
        // attach picks by index in the attach dialog's list: 1, 3, 4 and 7 here, as the comments
        // on each call name them.
        attach(1); // take picture
        String photo = takePhoto();
        click(R.id.capture_edit_image_activity_btn_use);
        attach(3); // record audio
        click(R.id.record_audio_activity_imgbtn_record);
        click(R.id.record_audio_activity_imgbtn_stop);
        // Index 0 is read as the recording's row because the recorder's insert is the first row
        // the provider holds at this point.
        File recording = new File(media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        // "amr audio" is 9 bytes, which the later assertion expects as "9 B".
        Files.writeString(recording.toPath(), "amr audio"); // what the microphone recorded
        click(R.id.record_audio_activity_btn_use);
        File crack = new File(FileUtil.getExternalPictureDirectoryPath(), "crack.jpg");
        // Five bytes, shown later as "5 B".
        Files.write(crack.toPath(), new byte[] {1, 2, 3, 4, 5});
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, crack.getPath());
        // For this URI, path segment 1 is "images", so insert records kind "images" and the
        // picker's images query finds the row.
        runner.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row); // already in the gallery
        attach(4); // choose picture
        row(runner.top().findViewById(R.id.capture_list_fragment_lv), "crack.jpg").findViewById(R.id.row_capture_picture_video_cbox_select).performClick();
        click(R.id.capture_list_fragment_btn_use);
        attach(7); // registered documents
        row(runner.top().findViewById(R.id.docs_list_fragment_lv), "HT-DWG-0001").findViewById(R.id.row_doc_list_cb_transmit).performClick();
        click(R.id.docs_list_fragment_btn_transmit);
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        type(R.id.new_mail_activity_et_to, "bo");
        send("Site photos");

        openMail(SENT, "Site photos");
        assertShows("| 3 attachments |", "| HT-DWG-0001 | Ground floor plan | Revision A |");
        // Expands the row that groups several attachments so each file's name and size are listed.
        click(R.id.row_attachment_detail_rl_parent_multiple);
        assertShows("| " + new File(photo).getName() + " | Tap to download | " + new File(photo).length() + " B |",
                "| " + recording.getName() + " | Tap to download | 9 B |", "| crack.jpg | Tap to download | 5 B |");
    }

    @Test
    public void missingOrUnknownEntriesAreRefusedAndAChangedResponseDateIsConfirmed() throws Exception {
        newMail();
        // Sending with an empty To is refused first, before any other check.
        click(R.id.new_mail_activity_btn_send);
        assertShows("[dialog] Soldenor | Please add at least one recipient in To. |");
        type(R.id.new_mail_activity_et_to, "bo");
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_cc)).append("Zed Nobody,");
        click(R.id.new_mail_activity_btn_send);
        assertShows("[dialog] Soldenor | Zed Nobody is not in the project directory. |");
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_cc)).setText("");
        choose(R.id.new_mail_activity_ll_fields, 0, 0); // Request for Information
        click(R.id.new_mail_activity_btn_send);
        // The mandatory fields are reported one at a time: Subject first, then Priority after
        // Subject is filled.
        assertShows("| Please fill in the mandatory field: | Subject |");
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_subject)).setText("Pile caps");
        click(R.id.new_mail_activity_btn_send);
        assertShows("| Please fill in the mandatory field: | Priority |");
        assertTrue(runner.top() instanceof NewMailActivity);

        // For Request for Information, row 1 of the fields container is the response date.
        TextView date = ((LinearLayout) runner.top().findViewById(R.id.new_mail_activity_ll_fields)).getChildAt(1).findViewById(R.id.row_doc_supersede_field_btn_text);
        // The date is captured before picking, so the alert text and the value restored by Cancel
        // can be compared with it.
        String defaultDate = date.getText().toString(); // the type's default: today + 7 days
        // The negative answer rejects the new date, and the row keeps its default.
        String alert = pickDate(date, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(alert, alert.contains("The default response date for Request for Information is " + defaultDate + ". Use 15-01-2030 instead? |"));
        assertEquals(defaultDate, date.getText().toString());
        pickDate(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15-01-2030", date.getText().toString());
    }

    @Test
    public void aGroupRecipientReachesItsMembers() throws Exception {
        newMail();
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        type(R.id.new_mail_activity_et_to, "site");
        // The group is a single recipient here; it is expanded into its members only on the sent
        // mail.
        assertEquals("Site Team,", field(R.id.new_mail_activity_et_to));
        send("Toolbox talk");
        openMail(SENT, "Toolbox talk");
        click(R.id.mail_detail_fragment_tv_to_view_more);
        // Letter's own list (auto-distribution) joins in
        assertShows("| To | Ann Lee (Acme Build) | Hide | Carl Diaz (Acme Build) | Bob Stone (Stone Design) | Sent |");
    }

    /** A type with auto-distribution goes out without To: the project's list for the type fills it. */
    @Test
    public void anAutoDistributedLetterNeedsNoTo() throws Exception {
        newMail();
        // To is never filled; the send succeeds only because Letter brings its own distribution
        // list.
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        send("Site notice");
        openMail(SENT, "Site notice");
        assertShows("| To | Bob Stone (Stone Design) | Cc | Carl Diaz (Acme Build) |");
        switchUser("carl", "carl-pass");
        shadowOf(runner.top()).clickMenuItem(R.id.menu_mail);
        runner.settle();
        assertTrue(listed("Site notice"));
    }

    @Test
    public void repliesAndForwardsAreLinkedToTheOriginal() throws Exception {
        // This form of openMail logs in first and looks in the inbox.
        openMail("Slab level query");
        replyOrForward(R.id.mail_rply_forward_dialog_btn_rply);
        assertEquals("Mr Bob Stone,", field(R.id.new_mail_activity_et_to));
        assertEquals("", field(R.id.new_mail_activity_et_cc));
        // Leaves the Reply composer before the same mail is answered with Reply all.
        runner.top().onBackPressed();
        runner.settle();
        replyOrForward(R.id.mail_rply_forward_dialog_btn_rply_all);
        assertEquals("Mr Bob Stone,", field(R.id.new_mail_activity_et_to));
        assertEquals("Carl Diaz,", field(R.id.new_mail_activity_et_cc));
        // Reply offers two mail types, while Forward below also offers Transmittal.
        assertEquals(List.of("Request for Information", "Letter"), mailTypes()); // the reply schema's types
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        // A null subject keeps the prefilled one; the Sent lookup below finds it as "RE: Slab
        // level query".
        send(null);
        replyOrForward(R.id.mail_rply_forward_dialog_btn_forward);
        assertEquals(List.of("Request for Information", "Letter", "Transmittal"), mailTypes());
        choose(R.id.new_mail_activity_ll_fields, 0, 1);
        type(R.id.new_mail_activity_et_to, "ca");
        send(null);

        // After the forward is sent, the original mail is still open; back returns to the mail
        // list so Sent can be chosen.
        runner.top().onBackPressed(); // from the mail back to the list
        openMail(SENT, "RE: Slab level query");
        click(R.id.mail_detail_fragment_tv_view_thread);
        assertShows("| Hide thread | HT-RFI-000001 | Mr Bob Stone (Stone Design) | 01-Mar-2024 |");
        runner.top().onBackPressed();
        openMail(SENT, "FW: Slab level query");
        // The forward carries the original's attachment and its linked document.
        assertShows("| To | Carl Diaz (Acme Build) |", "| slab.png | Tap to download | 70 B | Slab level query | HT-DWG-0001 |");
        runner.top().onBackPressed();
        openMail(SENT, "Crane permit");
        // The reply dialog's Reply all button is hidden for a mail with a single recipient.
        click(R.id.mail_detail_fragment_imgbtn_rply); // a single recipient: no "Reply all"
        assertEquals(View.GONE, AppRunner.dialog().findViewById(R.id.mail_rply_forward_dialog_btn_rply_all).getVisibility());
    }

    @Test
    public void offlineMailsWaitInTheOutboxUntilSync() throws Exception {
        newMail();
        ConnectivityManager connectivity = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once both mails are queued.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (String subject : new String[] {"Queued one", "Queued two"}) {
            // The first send closes the composer to the mail list, so the second round opens a new
            // one.
            if (!(runner.top() instanceof NewMailActivity)) {
                click(R.id.mail_list_fragment_ib_new_mail);
            }
            choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
            type(R.id.new_mail_activity_et_to, "bo");
            send(subject);
            assertEquals("You are offline. The mail is kept in the Outbox; send it from there with Sync.", ShadowToast.getTextOfLatestToast());
        }
        // The network comes back before the Outbox is opened, so its Sync can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        box(OUTBOX);
        assertShows("Mail Outbox | Results | (2) |");
        assertTrue(listed("Queued one") && listed("Queued two"));
        // Swiping the row removes it; settle lets the removal finish before the count is read.
        swipe("Queued two");
        runner.settle();
        assertShows("Mail Outbox | Results | (1) |");
        assertFalse(listed("Queued two"));
        // Sync sends what is left; the swiped mail is gone and never reaches Sent.
        click(R.id.mail_list_fragment_ib_sync);
        assertEquals("Mail sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(listed("Queued one"));
        box(SENT);
        assertTrue(listed("Queued one") && !listed("Queued two"));
    }

    @Test
    public void deviceDraftsReopenAndSendAndSwipeAwayWithUndo() throws Exception {
        newMail();
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        type(R.id.new_mail_activity_et_to, "bo");
        attachDownload("handover.txt", "keys at the gate");
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_subject)).setText("Handover");
        click(R.id.new_mail_activity_btn_draft);
        // Saving the draft returns to the mail list, where a second new mail is started.
        click(R.id.mail_list_fragment_ib_new_mail);
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_subject)).setText("Scrap");
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_cc)).append("Zed Nobody,"); // a draft may hold a name not in the directory
        click(R.id.new_mail_activity_btn_draft);
        box(DRAFTS);
        // Shows the drafts held on the device rather than those on the server.
        click(R.id.mail_list_fragment_rb_device);
        assertTrue(listed("Handover") && listed("Scrap"));

        tap("Handover");
        // The reopened draft brings back its recipient, type, subject and attachment.
        assertShows("| To | Bob Stone, |", "| Mail type* | Letter |", "| Handover | handover.txt | 16 B |");
        send(null);
        assertFalse(listed("Handover"));
        swipe("Scrap");
        // Advances the main looper by 1 s, which stays inside the undo window, so the undo bar is
        // still there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap("Tap to undo"); // within the undo time
        assertTrue(listed("Scrap"));
        // The second swipe is not undone, so after settle the row is gone.
        swipe("Scrap");
        runner.settle();
        assertFalse(listed("Scrap"));
        openMail(SENT, "Handover");
        assertShows("| handover.txt | Tap to download | 16 B |");
    }

    @Test
    public void transmittedDocumentsAndACapturedPhotoAreSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // login returns the activity it lands on, and its Capture entry is tapped directly.
        runner.login("ann", "ann-pass").findViewById(R.id.tasks_options_fragment_tv_capture).performClick();
        runner.settle();
        click(R.id.capture_options_fragment_btn_picture);
        String photo = takePhoto();
        click(R.id.capture_edit_image_activity_btn_use);
        // The captured photo is used to start a mail rather than saved on its own.
        AppRunner.dialog().findViewById(R.id.capture_activity_use_media_as_dialog_btn_send_mail).performClick();
        runner.settle();
        choose(R.id.new_mail_activity_ll_fields, 0, 1); // Letter
        type(R.id.new_mail_activity_et_to, "bo");
        send("Crack photo");
        shadowOf(runner.top()).clickMenuItem(R.id.menu_docs);
        runner.settle();
        // Turns on selection mode so the document rows show their transmit checkboxes.
        click(R.id.docs_list_fragment_ib_select);
        row(runner.top().findViewById(R.id.docs_list_fragment_lv), "HT-DWG-0001").findViewById(R.id.row_doc_list_cb_transmit).performClick();
        click(R.id.docs_list_fragment_btn_transmit);
        choose(R.id.new_mail_activity_ll_fields, 0, 2); // Transmittal
        type(R.id.new_mail_activity_et_to, "bo");
        send("For review");

        shadowOf(runner.top()).clickMenuItem(R.id.menu_mail);
        runner.settle();
        openMail(SENT, "Crack photo");
        assertShows("| " + new File(photo).getName() + " | Tap to download | " + new File(photo).length() + " B |");
        runner.top().onBackPressed();
        openMail(SENT, "For review");
        assertShows("| TRANSMITTAL | For review |", "| HT-DWG-0001 | Ground floor plan | Revision A |");
    }

    // ---- the user's steps

    /** Ann logs in, opens Mail and taps the new-mail button. */
    private void newMail() throws Exception {
        // runner.login returns the landing activity, whose Mail menu item opens the mail list.
        shadowOf(runner.login("ann", "ann-pass")).clickMenuItem(R.id.menu_mail);
        runner.settle();
        click(R.id.mail_list_fragment_ib_new_mail);
    }

    /** Ann logs in and opens this mail of her inbox. */
    private void openMail(String subject) throws Exception {
        shadowOf(runner.login("ann", "ann-pass")).clickMenuItem(R.id.menu_mail);
        runner.settle();
        openMail(INBOX, subject);
    }

    /** Opens the mail with this subject in the box. */
    private void openMail(int box, String subject) {
        box(box);
        tap(subject);
    }

    /** Taps the mail list row showing this text. */
    private void tap(String text) {
        ListView list = runner.top().findViewById(R.id.mail_list_fragment_lv);
        View row = row(list, text);
        // A row with its own click listener, such as the undo bar, is clicked directly. Other rows
        // go through the list's item click at their adapter position: with the first visible
        // position at 3 and the row at child index 2, position 5 is used.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        runner.settle();
    }

    private void box(int box) {
        Spinner spinner = runner.top().findViewById(R.id.mail_list_fragment_spnr_mail_box);
        // setSelection on the position already selected fires no selection callback, so the change
        // and settle happen only when the box differs.
        if (spinner.getSelectedItemPosition() != box) {
            spinner.setSelection(box);
            runner.settle();
        }
    }

    private void replyOrForward(int button) {
        click(R.id.mail_detail_fragment_imgbtn_rply);
        AppRunner.dialog().findViewById(button).performClick();
        runner.settle();
    }

    /** Fills subject (when given) and body and taps Send. */
    private void send(String subject) {
        // A null subject leaves the composer's own subject, as for replies, forwards and reopened
        // drafts.
        if (subject != null) {
            ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_subject)).setText(subject);
        }
        ((EditText) runner.top().findViewById(R.id.new_mail_activity_et_body)).setText("Body text.");
        click(R.id.new_mail_activity_btn_send);
    }

    private void switchUser(String user, String password) {
        shadowOf(runner.top()).clickMenuItem(R.id.menu_logout);
        runner.settle();
        // The login fragment's fields are filled directly, and then the activity's login button is
        // clicked.
        LoginFragment form = (LoginFragment) runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        form.etUserName.setText(user);
        form.etPassword.setText(password);
        click(R.id.login_container_activity_btn_login);
    }

    /** The screen shows each of these texts. */
    private void assertShows(String... texts) {
        String screen = runner.screenTexts();
        // Each text is searched in one snapshot of the screen, taken before the loop.
        for (String text : texts) {
            assertTrue(text + " not in: " + screen, screen.contains(text));
        }
    }

    private void click(int id) {
        runner.top().findViewById(id).performClick();
        runner.settle();
    }

    /** Picks option of the choice row at index in the container. */
    private void choose(int container, int index, int option) {
        ((LinearLayout) runner.top().findViewById(container)).getChildAt(index).findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        // The picker opened by the click is the latest dialog, and its list takes the item click.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv)).performItemClick(option);
        runner.settle();
    }

    /**
     * Opens the mail type picker, reads each item's label, then dismisses the dialog, so the
     * composer's chosen type stays as it was.
     */
    private List<String> mailTypes() {
        ((LinearLayout) runner.top().findViewById(R.id.new_mail_activity_ll_fields)).getChildAt(0).findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        ShadowDialog.getLatestDialog().dismiss();
        return names;
    }

    private void text(int container, int index, String value) {
        ((EditText) ((LinearLayout) runner.top().findViewById(container)).getChildAt(index).findViewById(R.id.row_doc_supersede_field_text_et_text)).setText(value);
    }

    private String field(int id) {
        return ((TextView) runner.top().findViewById(id)).getText().toString();
    }

    /** Types into a recipient field and taps the first suggestion (the test holds the window focus the popup waits for). */
    private void type(int field, String text) {
        SoldenorMultiAutoCompleteTextView view = runner.top().findViewById(field);
        // Suggestions are filtered only for a focused field, so focus is requested before typing.
        view.requestFocus();
        view.append(text);
        runner.settle();
        view.showDropDown();
        // mPopup is AutoCompleteTextView's private suggestion popup, read by reflection to reach
        // its list view.
        ListPopupWindow popup = ReflectionHelpers.getField(view, "mPopup");
        shadowOf(popup.getListView()).performItemClick(0);
        runner.settle();
    }

    /** Picks 15-01-2030 in the date row's picker, then answers the default-date alert with button; returns the alert's texts. */
    private String pickDate(TextView date, int button) {
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2030, 0, 15) is 15 January 2030, shown as
        // "15-01-2030".
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        // The alert's texts are captured before it is answered, because answering dismisses it.
        String alert = runner.screenTexts();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        runner.settle();
        return alert;
    }

    private void attach(int option) {
        click(R.id.new_mail_activity_btn_attach);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        runner.settle();
    }

    /** Attaches a file lying in the device's Download folder through the local file picker. */
    private void attachDownload(String name, String content) throws Exception {
        File file = new File(FileUtil.getExternalDownloadDirectoryPath(), name);
        // The Download folder may not exist yet in a fresh environment, so it is created before
        // the file is written.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        // Option 0 of the attach dialog opens the local file picker.
        attach(0);
        click(R.id.fragment_mmf_folders_ll_download_files);
        row(runner.top().findViewById(R.id.fragment_mmf_files_lv_files), name).findViewById(R.id.row_mmf_file_cb_select).performClick();
        click(R.id.fragment_mmf_files_btn_upload);
    }

    /** Plays the camera app: writes a photo where its intent asks and answers OK. Returns the photo's path. */
    private String takePhoto() throws Exception {
        // The latest external intent must be the camera request; a different action fails the test
        // here.
        Intent camera = runner.external.get(runner.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the FileProvider's "external" root is the storage root
        // Strips the provider's "/external" prefix and resolves the rest against the storage root,
        // so "/external/a/b.jpg" becomes <storage>/a/b.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 8×8 JPEG gives the file bytes; its length is what the size assertions compare
            // against.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the camera intent, as the camera app would on return.
        shadowOf(runner.top()).receiveResult(camera, Activity.RESULT_OK, null);
        runner.settle();
        return file.getPath();
    }

    /** A finger drags the list row showing this text across the list. */
    private void swipe(String text) {
        ListView list = runner.top().findViewById(R.id.mail_list_fragment_lv);
        View row = row(list, text);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The row's vertical centre in screen coordinates, taken from the list's screen position
        // plus the row's top.
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        // Down 10 px in from the left edge, two moves, and up 5 px before the right edge: a
        // rightward drag across almost the whole width.
        float[] xs = {at[0] + 10, at[0] + 60, at[0] + 200, at[0] + list.getWidth() - 5};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times are 100 ms apart, starting at the down time.
            MotionEvent event = MotionEvent.obtain(time, time + i * 100, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, as MotionEvent requires.
            event.recycle();
        }
    }

    /** The list row showing this text, scrolled into view and laid out. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both texts get a leading "|", and texts ends each cell with "|", so only a whole
            // cell matches: "|Scrap|" is not found in "|Scrap note|".
            if (("|" + texts(list.getChildAt(i))).contains("|" + text + "|")) {
                return list.getChildAt(i);
            }
        }
        // The row is not among the laid-out children, so each adapter position is checked, and
        // every row's texts are collected for the failure message.
        StringBuilder all = new StringBuilder();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            all.append(texts(list.getAdapter().getView(position, null, list))).append("\n");
            if (("|" + texts(list.getAdapter().getView(position, null, list))).contains("|" + text + "|")) {
                // Selecting the position, then measuring and laying out at a fixed 480×800,
                // creates child views that include it; its child index is the position minus the
                // first visible position.
                list.setSelection(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getLeft() + 480, list.getTop() + 800);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("No row shows " + text + " in\n" + all);
    }

    /** Whether the mail list is shown with a row showing this text. */
    private boolean listed(String text) {
        ListView list = runner.top().findViewById(R.id.mail_list_fragment_lv);
        try {
            // A hidden list counts as not listed, and row's AssertionError for a missing row
            // becomes false.
            return list.isShown() && row(list, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static String texts(View view) {
        // Invisible and gone views add nothing, so only shown text is matched.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView also covers buttons and edit fields; any other view that is not a ViewGroup
        // adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The device's media store, as far as the app uses it: rows the app or the test insert, queried by kind or by row. */
    public static class Media extends ContentProvider {
        /**
         * Kept in insertion order; a row's id is its index plus 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Kind is path segment 1, for example "images" for the images media URI; the returned
            // URI appends the new row count, which is that row's id.
            values.put("kind", uri.getPathSegments().get(1));
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < rows.size(); i++) {
                String id = String.valueOf(i + 1);
                File file = new File(rows.get(i).getAsString(MediaStore.MediaColumns.DATA));
                // Keeps rows of the URI's kind; a URI with more than three segments names one
                // item, and only the row whose id equals its last segment is kept.
                if (!rows.get(i).getAsString("kind").equals(uri.getPathSegments().get(1))
                        || uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals(id)) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // _ID, DISPLAY_NAME and SIZE come from the row number and the file on disk,
                    // other columns from the stored values; selection, arguments and order are
                    // ignored.
                    values[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? id : columns[c].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                            : columns[c].equals(MediaStore.MediaColumns.SIZE) ? String.valueOf(file.length()) : rows.get(i).getAsString(columns[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is changed, and 0 rows are reported.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed, and 0 rows are reported.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
