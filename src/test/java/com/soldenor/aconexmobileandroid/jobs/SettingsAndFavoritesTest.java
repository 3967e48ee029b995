/*
 * Robolectric tests of the settings screen, the favorites screen and the two background sync
 * services, each starting from a login through AppRunner. The step helpers act on whatever is in
 * front: `click` prefers a view in the showing dialog over one in the top activity, and each step
 * calls `runner.settle` so the next lookup sees the screen that step produced. Downloads the app
 * enqueues are replayed by `playDownloads`, which fetches them from the server into the public
 * Downloads folder and remembers in `nextDownload` how far earlier calls got. Assertions read
 * preferences, database counts, files on external storage and the intents recorded in
 * `runner.external`.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.services.SyncMailAndDocService;
import com.soldenor.aconexmobileandroid.services.SyncProjectService;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.view.LoginActivity;
import com.soldenor.aconexmobileandroid.view.SettingsActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The settings screen and the favorites screen, run from the launcher against the stub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndFavoritesTest {
    private final AppRunner runner = new AppRunner();
    /**
     * Id of the first download request not yet replayed. The loop reads every id from here up to
     * the request count, so it relies on ids being handed out consecutively from 0.
     */
    private long nextDownload;

    // ---- Change the server location

    @Test
    public void changingTheLocationLogsOutToTheLoginScreenWithTheTypedHost() throws Exception {
        openSettings();
        click(R.id.settings_activity_ll_location);
        // Item 3 of the location list is "Other", which first asks for confirmation because
        // changing the location logs the user out.
        pick(3); // Other
        assertTrue(runner.screenTexts().contains("Changing the location logs you out. Continue?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The host dialog's only view is the text field, pre-filled with the current location.
        EditText host = (EditText) shadowOf((AlertDialog) AppRunner.dialog()).getView();
        assertEquals(AppRunner.LOCATION, host.getText().toString());
        // Host names are case-insensitive, so the upper-case spelling still reaches the same
        // server while staying distinguishable in the saved preference.
        String typed = AppRunner.LOCATION.toUpperCase(); // another spelling of the stub's host
        host.setText(typed);
        press(DialogInterface.BUTTON_POSITIVE);

        // After logout, the login activity is the only one on the stack, the typed host is saved,
        // the stored credentials are empty and the login flag is false. The default of `true`
        // makes a missing flag fail the check.
        assertTrue(runner.top() instanceof LoginActivity);
        assertEquals(1, runner.stack.size());
        assertEquals(typed, pref(R.string.pref_select_location));
        assertEquals("", pref(R.string.pref_login_usename_password));
        assertFalse(app().sharedPreferences.getBoolean(runner.app.getString(R.string.pref_is_login), true));
        AppRunner.dialog().dismiss(); // the rate-the-app prompt of a logout
        assertEquals("Other", form().tvLocation.getText().toString());
        form().etUserName.setText("ann");
        form().etPassword.setText("ann-pass");
        // Logging in with the typed host and reaching Tasks shows that the new location is
        // actually used.
        click(R.id.login_container_activity_btn_login);
        assertTrue(runner.top() instanceof TasksActivity);
    }

    /**
     * Declining the logout prompt changes nothing; confirming a region saves that region's own
     * host and shows the region's name on the login form.
     */
    @Test
    public void aRegionTakesItsHostAndCancelKeepsTheLocation() throws Exception {
        openSettings();
        click(R.id.settings_activity_ll_location);
        pick(0); // Europe
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(runner.top() instanceof SettingsActivity);
        assertEquals(AppRunner.LOCATION, pref(R.string.pref_select_location));

        click(R.id.settings_activity_ll_location);
        pick(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.top() instanceof LoginActivity);
        assertEquals("eu.soldenor.example", pref(R.string.pref_select_location));
        assertEquals("Europe", form().tvLocation.getText().toString());
    }

    // ---- Cache limits

    @Test
    public void cacheLimitsTrimTheCacheAndStayChosen() throws Exception {
        runner.login("ann", "ann-pass");
        menu(R.id.menu_mail);
        ListView mails = runner.top().findViewById(R.id.mail_list_fragment_lv);
        // Opens 12 mails and then 3 documents, so both caches hold entries before any limit is
        // chosen.
        for (int i = 0; i < 12; i++) {
            mails.getAdapter().getView(i, null, mails).performClick();
            runner.settle();
        }
        menu(R.id.menu_docs);
        ListView docs = runner.top().findViewById(R.id.docs_list_fragment_lv);
        for (int i = 0; i < 3; i++) {
            docs.getAdapter().getView(i, null, docs).performClick();
            runner.settle();
        }
        assertEquals(12, db().getCacheMailCount("1001"));
        assertEquals(3, db().getCacheDocumentCount("1001"));

        menu(R.id.menu_settings);
        click(R.id.settings_activity_ll_max_stored_mail);
        pick(1); // 10 mails
        click(R.id.settings_activity_ll_max_stored_doc);
        pick(0); // none
        click(R.id.settings_activity_ll_aatachment_per_mail);
        pick(1); // 5 attachments
        // Lowering the limits trims the caches right away: 12 cached mails drop to 10, and "none"
        // empties the document cache.
        assertEquals(10, db().getCacheMailCount("1001"));
        assertEquals(0, db().getCacheDocumentCount("1001"));

        // Leaving settings and coming back shows that the chosen values are read back rather than
        // kept in the old screen.
        menu(R.id.menu_task);
        menu(R.id.menu_settings);
        assertEquals("10", text(R.id.settings_activity_tv_no_of_mail_show));
        assertEquals("0", text(R.id.settings_activity_tv_no_of_document_show));
        assertEquals("5", text(R.id.settings_activity_tv_no_of_attachment_show));
    }

    // ---- Clear the caches

    @Test
    public void clearingTheCachesEmptiesThemButKeepsFavorites() throws Exception {
        useDownloadsProvider();
        runner.login("ann", "ann-pass");
        menu(R.id.menu_mail);
        tapRow(R.id.mail_list_fragment_lv, "HT-RFI-000001");
        // `click` finds the first view with this id, which is the row of the mail's first
        // attachment.
        click(R.id.row_attachment_detail_rl_parent); // slab.png
        playDownloads();
        File attachment = new File(downloads(), "Soldenor/MailAttachments/7001.png");
        assertTrue(attachment.exists());
        menu(R.id.menu_docs);
        tapRow(R.id.docs_list_fragment_lv, "Concrete specification");
        click(R.id.docs_detail_fragment_rl_parent);
        playDownloads();
        File document = new File(downloads(), "Soldenor/3004.txt");
        assertTrue(document.exists());
        tapRow(R.id.docs_list_fragment_lv, "Ground floor plan");
        // Starring a document keeps its own `fav_` copy, which clearing the document cache must
        // leave in place.
        favoriteShownDocument();

        menu(R.id.menu_settings);
        click(R.id.settings_activity_btn_clear_mail_cache);
        assertTrue(runner.screenTexts().contains("Mail cache cleared."));
        // The mail-cache message is dismissed so the next `click` looks in the activity rather
        // than in that dialog.
        AppRunner.dialog().dismiss();
        assertEquals(0, db().getCacheMailCount("1001"));
        assertFalse(attachment.exists());

        click(R.id.settings_activity_btn_clear_doc_cache);
        assertTrue(runner.screenTexts().contains("Document cache cleared."));
        assertEquals(0, db().getCacheDocumentCount("1001"));
        // One favorite document is still counted after clearing, and its `fav_` file survives
        // while the ordinary cached file is deleted.
        assertEquals(1, db().getDocumentCount("1001", 1, null));
        assertTrue(new File(downloads(), "Soldenor/fav_3001.pdf").exists());
        assertFalse(document.exists());
    }

    // ---- The document status tracked in Tasks

    @Test
    public void theChosenDocumentStatusIsShownInTasksUntilCancelled() throws Exception {
        openSettings();
        click(R.id.settings_activity_ll_document_status);
        // `dialogTexts` reads the dialog title followed by each status, joined by spaces.
        assertEquals("Status For Review Approved", dialogTexts());
        pickStatus(1);
        assertEquals("Approved", text(R.id.settings_activity_tv_status));
        click(R.id.settings_activity_ll_document_status);
        // Picking again in the same visit replaces the earlier choice.
        pickStatus(0); // changed in the same visit
        assertEquals("For Review", text(R.id.settings_activity_tv_status));

        menu(R.id.menu_task);
        assertTrue(runner.screenTexts().contains("Documents: For Review"));

        menu(R.id.menu_settings);
        assertEquals("For Review", text(R.id.settings_activity_tv_status));
        click(R.id.settings_activity_ll_document_status);
        // Cancel clears the tracked status: the label empties and the stored row for this project
        // is deleted (the cursor counts 0).
        click(R.id.common_list_btn_cancel);
        assertEquals("", text(R.id.settings_activity_tv_status));
        assertEquals(0, db().getSettingsCurrentProjectStatus("1001").getCount());
        click(R.id.settings_activity_ll_document_status);
        // A status can be chosen again after Cancel without leaving the screen, and Tasks then
        // shows the new one.
        pickStatus(1); // chosen again after Cancel in the same visit
        menu(R.id.menu_task);
        assertTrue(runner.screenTexts().contains("Documents: Approved"));
    }

    // ---- Legal, licences, technical support, about

    @Test
    public void legalLicencesSupportAndAboutAreShown() throws Exception {
        openSettings();
        click(R.id.settings_activity_btn_legal);
        String legal = "Click Wrap Licence Precedent 100629.docx";
        // The legal asset is copied into the app's files folder and opened through the file
        // provider; the viewer's bytes must equal the asset's.
        assertEquals(asset(legal), readAsViewer("application/msword", legal));
        click(R.id.settings_activity_btn_licenses);
        assertEquals(asset("licenseReleaseReport.html"), readAsViewer("text/html", "licenseReleaseReport.html"));
        click(R.id.settings_activity_btn_technical_support);
        // Technical support leaves an email intent, whose mailto data is checked.
        assertEquals(Uri.parse("mailto:support@soldenor.example"), lastExternal().getData());
        click(R.id.settings_activity_btn_about_soldenor_mobile);
        assertTrue(runner.screenTexts().contains("Version | 3.5.0"));
        // No dialog reporting that no application was found is showing.
        assertNull(dialogWithText("No application found"));
    }

    // ---- The favorites screen

    @Test
    public void favoritesAreListedAndShownOffline() throws Exception {
        makeFavorites();
        openFavorites();
        // The existing comment above covers this line; the offline switch that follows lasts for
        // the rest of the test.
        assertNull(AppRunner.dialog()); // no favorite file missing: nothing to fetch
        shadowOf(runner.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        click(R.id.favorites_options_fragment_ll_mail);
        assertTrue(runner.screenTexts().contains("1 mails | HT-RFI-000001"));
        tapRow(R.id.favorites_list_fragment_lv, "Slab level query");
        String mail = runner.screenTexts();
        assertTrue(mail, mail.contains("Slab level query | From | Mr Bob Stone (Stone Design)"));
        // The attachment shows "Tap to view" while offline because its favorite copy is already on
        // the device.
        assertTrue(mail, mail.contains("slab.png | Tap to view"));

        // Two back presses leave the mail detail and then the mail list, returning to the
        // favorites options.
        runner.top().onBackPressed();
        runner.top().onBackPressed();
        runner.settle();
        click(R.id.favorites_options_fragment_ll_doc);
        assertTrue(runner.screenTexts().contains("1 documents | HT-DWG-0001 | Ground floor plan"));
        tapRow(R.id.favorites_list_fragment_lv, "Ground floor plan");
        assertTrue(runner.screenTexts().contains("plan.pdf | 193 B | Tap to view"));
    }

    @Test
    public void favoritesAreRemovedThroughEdit() throws Exception {
        makeFavorites();
        openFavorites();
        click(R.id.favorites_options_fragment_ll_mail);
        click(R.id.favorites_list_fragment_btn_edit);
        // Remove with nothing ticked only warns and deletes nothing.
        click(R.id.favorites_list_fragment_btn_remove);
        assertTrue(runner.screenTexts().contains("Select a mail to remove."));
        AppRunner.dialog().dismiss();
        ListView list = runner.top().findViewById(R.id.favorites_list_fragment_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_mail_list_chkbox_remove).performClick();
        click(R.id.favorites_list_fragment_btn_remove);
        assertTrue(runner.screenTexts().contains("0 mails"));
        // Removing the favorite mail leaves the favorite document untouched.
        assertEquals(0, db().getMailCount("1001", 1, null));
        assertEquals(1, db().getDocumentCount("1001", 1, null));
    }

    @Test
    public void missingFavoriteFilesAreFetchedAgainOnOpen() throws Exception {
        makeFavorites();
        File mailFile = new File(downloads(), "Soldenor/MailAttachments/fav_7001.png");
        File docFile = new File(downloads(), "Soldenor/fav_3001.pdf");
        // `&&` stops at the first failed delete, so both files must have existed and been deleted
        // for the test to go on.
        assertTrue(mailFile.delete() && docFile.delete());

        openFavorites();
        // Opening favorites notices the missing files and enqueues them again behind a progress
        // dialog, which closes once the downloads finish.
        assertTrue(runner.screenTexts().contains("Synchronizing…"));
        playDownloads();
        assertNull(AppRunner.dialog());
        assertTrue(mailFile.exists());
        assertTrue(docFile.exists());
    }

    // ---- Background sync services (started as their alarm would start them)

    @Test
    public void syncServicesRefreshTheSchemasAndTheProjects() throws Exception {
        runner.login("ann", "ann-pass");
        // With the search schema and project info deleted, the status dialog has nothing to list
        // until the sync services run.
        db().deleteDocSearchSchema();
        db().deleteProjectInfo();
        menu(R.id.menu_settings);
        click(R.id.settings_activity_ll_document_status);
        assertEquals("No status found.", dialogWithText("No status found."));
        AppRunner.dialog().dismiss();

        startService(SyncMailAndDocService.class);
        startService(SyncProjectService.class);
        // The project service reports completion with a toast, and the project list fills up
        // again.
        assertEquals("Project data updated successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(db().getProjectList().isEmpty());
        click(R.id.settings_activity_ll_document_status);
        assertEquals("Status For Review Approved", dialogTexts());
    }

    // ---- steps

    private void openSettings() throws Exception {
        runner.login("ann", "ann-pass");
        menu(R.id.menu_settings);
    }

    private void menu(int id) {
        shadowOf(runner.top()).clickMenuItem(id);
        runner.settle();
    }

    private void click(int id) {
        // Looks in the showing dialog first and falls back to the top activity when the dialog has
        // no view with this id, so the same helper serves both screens.
        View view = AppRunner.dialog() != null && AppRunner.dialog().findViewById(id) != null
                ? AppRunner.dialog().findViewById(id) : runner.top().findViewById(id);
        view.performClick();
        runner.settle();
    }

    private void pick(int item) {
        // Picks an entry from an `AlertDialog` item list by its position.
        shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(item);
        runner.settle();
    }

    private void pickStatus(int item) {
        ListView list = AppRunner.dialog().findViewById(R.id.common_list_lv);
        // Passes the adapter-built row, with both position and id set to the index, so the list's
        // item-click listener runs as it would on a real tap.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        runner.settle();
    }

    private void press(int button) {
        ((AlertDialog) AppRunner.dialog()).getButton(button).performClick();
        runner.settle();
    }

    private String text(int id) {
        return ((TextView) runner.top().findViewById(id)).getText().toString();
    }

    private String dialogTexts() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = AppRunner.dialog();
        ListView list = dialog.findViewById(R.id.common_list_lv);
        out.append(((TextView) dialog.findViewById(R.id.common_list_tv_title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(' ').append(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return out.toString();
    }

    private static String dialogWithText(String text) {
        // Returns the text when a showing dialog contains it, else null, so it can be used
        // directly with both `assertEquals` and `assertNull`.
        return AppRunner.dialog() != null && texts(AppRunner.dialog().getWindow().getDecorView()).contains(text) ? text : null;
    }

    /**
     * Collects text depth-first, adding one space after each text view (which includes buttons and
     * edit fields); any other non-group view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private void tapRow(int listId, String text) {
        ListView list = runner.top().findViewById(listId);
        // Taps the first row whose text contains `text` and fails the test if no row does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.performClick();
                runner.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private LoginFragment form() {
        // The login form lives in the framework fragment manager, in the container of the login
        // activity.
        return (LoginFragment) runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
    }

    private SoldenorApp app() {
        return (SoldenorApp) runner.app;
    }

    private Database db() {
        return app().getDatabase();
    }

    private String pref(int key) {
        // Returns null when the preference was never written.
        return app().sharedPreferences.getString(runner.app.getString(key), null);
    }

    private Intent lastExternal() {
        return runner.external.get(runner.external.size() - 1);
    }

    /** What a viewer app gets: read access to the app's FileProvider uri of the copied file. */
    private String readAsViewer(String type, String name) throws Exception {
        Intent intent = lastExternal();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(type, intent.getType());
        // The viewer must be granted read access to the URI, or it could not open the file.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(runner.app.getFilesDir(), name);
        assertEquals(FileProvider.getUriForFile(runner.app, runner.app.getPackageName() + ".provider", file), intent.getData());
        // ISO-8859-1 maps every byte to exactly one character, so binary content such as the .docx
        // file compares byte for byte.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    private String asset(String name) throws Exception {
        try (InputStream in = runner.app.getAssets().open(name)) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /** The mail HT-RFI-000001 (with slab.png) and the document "Ground floor plan" starred from their detail screens. */
    private void makeFavorites() throws Exception {
        // Stars one mail and one document, replays their downloads and ends on Tasks, where
        // `openFavorites` expects its entry.
        useDownloadsProvider();
        runner.login("ann", "ann-pass");
        menu(R.id.menu_mail);
        tapRow(R.id.mail_list_fragment_lv, "HT-RFI-000001");
        click(R.id.mail_detail_fragment_imgbtn_favorite);
        press(DialogInterface.BUTTON_POSITIVE);
        playDownloads();
        menu(R.id.menu_docs);
        tapRow(R.id.docs_list_fragment_lv, "Ground floor plan");
        favoriteShownDocument();
        menu(R.id.menu_task);
    }

    private void favoriteShownDocument() throws Exception {
        click(R.id.docs_detail_fragment_imgbtn_favorite);
        press(DialogInterface.BUTTON_POSITIVE);
        playDownloads();
    }

    private void openFavorites() {
        click(R.id.tasks_options_fragment_tv_favorites);
        assertTrue(runner.top() instanceof FavoritesActivity);
    }

    private void startService(Class<? extends android.app.Service> type) {
        Intent intent = new Intent(runner.app, type);
        // The service must be declared in the manifest; it is then created and started once, with
        // flags 0 and start id 1, as its alarm would start it.
        assertTrue(runner.app.getPackageManager().resolveService(intent, 0) != null);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        runner.settle();
    }

    /** The device's download provider, which the app checks before it enqueues. */
    private void useDownloadsProvider() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.downloads";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(runner.app.getPackageManager()).installPackage(info);
    }

    /** The public Downloads folder as the app sees it (Robolectric keeps its own elsewhere). */
    private static File downloads() {
        // Same folder the test device exposes as public Downloads; files are written and checked
        // here.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /** Plays DownloadManager: fetches each new request from the stub with its headers into the public Downloads folder, then broadcasts completion. */
    private void playDownloads() throws Exception {
        ShadowDownloadManager manager = shadowOf(runner.app.getSystemService(DownloadManager.class));
        String publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // Replays only the requests added since the last call, so repeated calls never fetch a
        // file twice.
        while (nextDownload < manager.getRequestCount()) {
            long id = nextDownload++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(manager.getRequest(id));
            HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
            for (Pair<String, String> header : shadow.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            // Re-roots the destination under `downloads()`. For example, with a public root R and
            // a destination of R/Soldenor/3004.txt, the substring leaves /Soldenor/3004.txt, and
            // the file lands in downloads()/Soldenor/3004.txt.
            File file = new File(downloads(), shadow.getDestination().getPath().substring(publicRoot.length()));
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // The status is set before the broadcast, so the app's receiver sees a finished
            // download; `settle` lets it handle the broadcast before the next request.
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            runner.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            runner.settle();
        }
    }
}
