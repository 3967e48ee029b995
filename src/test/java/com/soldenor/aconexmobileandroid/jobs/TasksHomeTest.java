package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.view.CaptureActivity;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSMailMarkAsUnread;
import com.soldenor.aconexmobileandroid.webservice.WSConstants;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Tasks home: task counts, a mail category's list, document tasks and
 * the Directory / Favorites / Capture entries, as ann (project Harbour Tower) goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksHomeTest {
    private final AppRunner runner = new AppRunner();

    /** The home pane shows ann's counts as the server computes them from the seed mails. */
    @Test
    public void homeShowsTaskCountsFromServer() throws Exception {
        home();
        String home = runner.screenTexts();
        assertTrue(home, home.contains(" Unread | 2 | Outstanding | 1 | Overdue | 1 | Unread transmittals | 1 |"
                + " Outstanding transmittals | 0 | Overdue transmittals | 1 | Directory | Favorites | Capture |"));
        assertFalse("no document status chosen yet", home.contains("Documents:"));
    }

    /** Unread: To list, Cc toggle, a row opens the mail; back home, the read mail has left the count. */
    @Test
    public void unreadCategoryListsMailsWithToCcAndOpensOne() throws Exception {
        home();
        tapRow("Unread");
        String to = runner.screenTexts();
        assertTrue(to, to.contains("2 Unread Mails | HT-TRN-000001 |") && to.contains("HT-RFI-000001 |"));
        click(R.id.tasks_list_fragment_ibtn_cc);
        String cc = runner.screenTexts();
        assertTrue(cc, cc.contains("1 Unread Mails | HT-LTR-000002 |") && !cc.contains("HT-RFI-000001"));
        click(R.id.tasks_list_fragment_ibtn_to);
        openMail(0);
        String mail = runner.screenTexts();
        assertTrue(mail, mail.contains("HT-TRN-000001 |") && mail.contains("Drawings issue |") && mail.contains("Issued for review. |"));
        back();
        back();
        String home = runner.screenTexts();
        assertTrue(home, home.contains(" Unread | 1 |") && home.contains(" Unread transmittals | 0 |"));
    }

    /** After a sync has restarted the home, coming back from a read mail still refreshes the counts. */
    @Test
    public void countsRefreshAfterASyncRestartedTheHome() throws Exception {
        home();
        menu(R.id.menu_async);
        AppRunner.dialog().findViewById(R.id.sync_dialog_btn_sync_project_data).performClick();
        runner.settle();
        tapRow("Unread");
        openMail(0);
        back();
        back();
        assertTrue(runner.screenTexts(), runner.screenTexts().contains(" Unread | 1 |"));
    }

    /** 30 unread mails: the first 25 with "load more", the footer brings the other 5. */
    @Test
    public void loadMorePagesThroughALongCategory() throws Exception {
        home();
        SoldenorApp app = (SoldenorApp) runner.app;
        // the user marks the 28 read "Daily site report" mails unread again (through the app's service)
        String list = new WebService(app).webserviceGet(app.getString(R.string.base_url, AppRunner.LOCATION)
                + "projects/1001/mail?mail_box=inbox&search_query=subject:Daily&page_size=50", WSConstants.API_VERSION_1, true);
        Matcher id = Pattern.compile("MailId=\"(\\d+)\"").matcher(list);
        int marked = 0;
        while (id.find()) {
            new WSMailMarkAsUnread(app).executeService(id.group(1));
            marked++;
        }
        assertEquals(28, marked);
        menu(R.id.menu_task);
        assertTrue(runner.screenTexts().contains(" Unread | 30 |"));
        tapRow("Unread");
        View footer = footer();
        assertTrue(runner.screenTexts().contains("Showing first 25 of 30 Unread Mails"));
        assertEquals(View.VISIBLE, footer.getVisibility());
        tap(footer);
        assertTrue(runner.screenTexts().contains("30 Unread Mails"));
        assertEquals(30, mailList().getAdapter().getCount() - 1);
        assertEquals(View.GONE, footer.getVisibility());
        // To and Cc start again from the first page
        click(R.id.tasks_list_fragment_ibtn_cc);
        assertTrue(runner.screenTexts().contains("HT-LTR-000002"));
        click(R.id.tasks_list_fragment_ibtn_to);
        assertTrue(runner.screenTexts().contains("Showing first 25 of 30 Unread Mails"));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    /** The status chosen in Settings gives a Documents row; it lists that status's documents; a row opens one. */
    @Test
    public void documentTasksListTheStatusChosenInSettings() throws Exception {
        home();
        menu(R.id.menu_settings);
        click(R.id.settings_activity_ll_document_status);
        ListView statuses = AppRunner.dialog().findViewById(R.id.common_list_lv);
        statuses.performItemClick(statuses.getAdapter().getView(0, null, statuses), 0, 0);
        runner.settle();
        assertTrue(runner.screenTexts().contains("Document status | For Review |"));
        menu(R.id.menu_task);
        tapRow("Documents: For Review");
        String docs = runner.screenTexts();
        assertTrue(docs, docs.contains("HT-DWG-0001 | Ground floor plan |") && !docs.contains("HT-SPC-0001"));
        ListView lv = runner.top().findViewById(R.id.docs_list_fragment_lv);
        tap(lv.getAdapter().getView(0, null, lv));
        String doc = runner.screenTexts();
        assertTrue(doc, doc.contains("Ground floor plan") && doc.contains("For Review") && doc.contains("Bob Stone"));
    }

    /** The home pane's section entries open Directory, Favorites and Capture; back returns home. */
    @Test
    public void homeOpensDirectoryFavoritesAndCapture() throws Exception {
        home();
        click(R.id.tasks_options_fragment_tv_directory);
        assertTrue(runner.top() instanceof DirectoryActivity);
        String directory = runner.screenTexts();
        assertTrue(directory, directory.contains("Project Directory | (6) |") && directory.contains("Site Team"));
        back();
        assertTrue(runner.top() instanceof TasksActivity);
        click(R.id.tasks_options_fragment_tv_favorites);
        assertTrue(runner.top() instanceof FavoritesActivity);
        back();
        click(R.id.tasks_options_fragment_tv_capture);
        assertTrue(runner.top() instanceof CaptureActivity);
        back();
        assertTrue(runner.top() instanceof TasksActivity);
    }

    /** To/Cc shows only for the unread categories; an empty category says 0 mails. */
    @Test
    public void toCcOnlyForUnreadAndEmptyCategorySaysNone() throws Exception {
        home();
        tapRow("Outstanding");
        String outstanding = runner.screenTexts();
        assertTrue(outstanding, outstanding.contains("1 Outstanding Mails | HT-RFI-000001 |"));
        assertEquals(View.INVISIBLE, runner.top().findViewById(R.id.tasks_list_fragment_ibtn_cc).getVisibility());
        back();
        tapRow("Outstanding transmittals");
        assertTrue(runner.screenTexts().contains("0 Outstanding transmittals Mails"));
        assertEquals(0, mailList().getAdapter().getCount() - 1);
        back();
        tapRow("Unread transmittals");
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.tasks_list_fragment_ibtn_cc).getVisibility());
    }

    /** Offline the home shows the last stored counts, and a category asks for a connection. */
    @Test
    public void offlineShowsStoredCountsAndCategoryNeedsNetwork() throws Exception {
        home();
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(R.id.menu_task);
        assertTrue(runner.screenTexts().contains(" Unread | 2 | Outstanding | 1 |"));
        tapRow("Unread");
        assertNotNull(AppRunner.dialog());
        assertTrue(runner.screenTexts(), runner.screenTexts().contains(runner.app.getString(R.string.alert_no_internet_connection)));
    }

    /** Online but the server can't be reached: the home says the request failed and keeps the stored counts. */
    @Test
    public void unreachableServerShowsRequestFailure() throws Exception {
        home();
        Object server = System.getProperties().remove("stubserver");
        server.getClass().getMethod("stop").invoke(server);
        menu(R.id.menu_task);
        assertTrue(runner.screenTexts(), runner.screenTexts().contains("[dialog]")
                && runner.screenTexts().contains(runner.app.getString(R.string.alert_request_fail))
                && runner.screenTexts().contains(" Unread | 2 | Outstanding | 1 |"));
    }

    /** ann logs in and lands on the Tasks home. */
    private void home() throws Exception {
        runner.login("ann", "ann-pass");
        assertTrue(runner.screenTexts(), runner.top() instanceof TasksActivity);
    }

    private void tapRow(String label) throws InterruptedException {
        LinearLayout rows = runner.top().findViewById(R.id.tasks_options_fragment_ll_tasks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.row_tasks_option_tv_label);
            if (text.getText().toString().equals(label)) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + runner.screenTexts());
    }

    private ListView mailList() {
        return runner.top().findViewById(R.id.tasks_list_fragment_lv_mail_list);
    }

    private View footer() {
        ListView lv = mailList();
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    private void openMail(int position) {
        ListView lv = mailList();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        runner.settle();
    }

    private void click(int id) throws InterruptedException {
        tap(runner.top().findViewById(id));
    }

    /**
     * Taps, then lets the fetch the tap started finish before the screen lays out again: the docs
     * list fills its adapter's list off the UI thread, so a layout in between fails.
     */
    private void tap(View view) throws InterruptedException {
        view.performClick();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        runner.settle();
    }

    private void menu(int id) {
        shadowOf(runner.top()).clickMenuItem(id);
        runner.settle();
    }

    private void back() {
        runner.top().onBackPressed();
        runner.settle();
    }
}
