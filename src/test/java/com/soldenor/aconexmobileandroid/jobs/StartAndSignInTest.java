/*
 * Robolectric tests that drive the app as a user would, from the launcher or a shared-file intent
 * through the update prompt, the location choice, both sign-in forms, automatic login and logout,
 * the project spinner, sync, the section menu and the shared-file flows. Each test works through
 * one AppRunner, which starts activities, settles pending work and exposes the top screen, the
 * activity stack, outgoing intents and the visible texts. AppRunner.startServer supplies the stub
 * back end. The helpers are called in a fixed order: startPastPrompt, then chooseOtherLocation,
 * then signIn or signInWithWorkEmail. Results are checked in shared preferences, the app database,
 * toasts and the screen texts.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.dialog.LogoutDialog;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.fragment.LoginFragmentCompany;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.view.AppUpdate;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.LoginActivity;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.view.SettingsActivity;
import com.soldenor.aconexmobileandroid.view.SplashActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.view.VersionInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start, the update prompt, the location, both sign-ins, automatic login and logout,
 * the project spinner, sync, the section menu and a file shared into the app, each from the
 * launcher as a user goes through it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own runner, app
     * reference and shown list.
     */
    private final AppRunner runner = new AppRunner();
    private final SoldenorApp app = (SoldenorApp) runner.app;
    /**
     * Filled only after recordScreens has been called, so screens created before that call are
     * missing from it.
     */
    private final List<Class<?>> shown = new ArrayList<>();

    /** Notes every screen the app creates, in order. */
    private void recordScreens() {
        // Only creation is recorded, and only for activities created after registration; the other
        // callbacks are left empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { shown.add(a.getClass()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * The key is a string resource and a missing value reads as "", so an isEmpty check covers
     * both an absent and an empty preference.
     */
    private String pref(int key) {
        return app.sharedPreferences.getString(app.getString(key), "");
    }

    /**
     * Writes the file's own name as its content, creating parent folders first, then backdates it
     * by daysOld days. For example, 20 days gives 20 × 86,400,000 = 1,728,000,000 ms before now.
     * The L suffix makes the product a long, so 30 days (2,592,000,000) does not overflow int.
     */
    private static File file(File folder, String name, int daysOld) throws Exception {
        File f = new File(folder, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        f.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L);
        return f;
    }

    /** The start in the state of a user who dismissed the update prompt before the cutoff, up to the login form. */
    private void startPastPrompt(Intent launch) throws Exception {
        AppRunner.startServer();
        // With the key present and false, the prompt shows its close icon, which the next steps
        // click. The first test shows that the icon stays hidden when the key is absent.
        app.sharedPreferences.edit().putBoolean("DisableAlertClose", false).commit();
        runner.start(launch);
        runner.top().findViewById(R.id.cross_icon).performClick();
        runner.settle();
    }

    /**
     * The same intent the home screen sends when the app icon is tapped.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Location label, the last entry ("other"), the typed host, OK. */
    private void chooseOtherLocation() {
        chooseOtherLocation(AppRunner.LOCATION);
    }

    /**
     * Opens the location list, picks its last entry, types host into the text field of the
     * follow-up dialog and confirms with OK.
     */
    private void chooseOtherLocation(String host) {
        runner.top().findViewById(R.id.login_activity_tv_select_location).performClick();
        // The index comes from the resource array, so with N locations it is N − 1 and keeps
        // pointing at the last entry if the list grows.
        shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(app.getResources().getStringArray(R.array.country_name).length - 1);
        AlertDialog typed = (AlertDialog) AppRunner.dialog();
        ((EditText) shadowOf(typed).getView()).setText(host);
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.settle();
    }

    private void signIn(String user, String password) {
        // The fields of the password form are set directly on the fragment in the login container,
        // then the shared login button is pressed.
        LoginFragment form = (LoginFragment) runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        form.etUserName.setText(user);
        form.etPassword.setText(password);
        runner.top().findViewById(R.id.login_container_activity_btn_login).performClick();
        runner.settle();
    }

    private void signInWithWorkEmail(String email) {
        // The switch is clicked only when the company form is not already shown. A second call
        // still works after the app has swapped back to the password form, as the password-user
        // case does.
        if (!(runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment) instanceof LoginFragmentCompany)) {
            runner.top().findViewById(R.id.login_container_activity_tv_switch).performClick();
        }
        ((LoginFragmentCompany) runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment))
                .etWorkEmail.setText(email);
        runner.top().findViewById(R.id.login_container_activity_btn_login).performClick();
        runner.settle();
    }

    /** The browser's part: the identity provider's sign-in form, posted; returns its redirect. */
    private static Uri signInOnIdentityProvider(Uri page, String user, String password) throws Exception {
        // A GET first checks that the page holds the "Sign in" form. A POST to the same URL then
        // sends the credentials unencoded, so user and password must not contain & or =.
        HttpURLConnection form = (HttpURLConnection) new URL(page.toString()).openConnection();
        assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Sign in"));
        HttpURLConnection post = (HttpURLConnection) new URL(page.toString()).openConnection();
        // Turning off redirects keeps the 302 response itself, so its code and its Location header
        // can be read and handed back to the app.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, post.getResponseCode());
        return Uri.parse(post.getHeaderField("Location"));
    }

    private String dialogTexts() {
        // Returns the text from the "[dialog]" marker onward. When there is no marker, indexOf
        // gives −1, Math.max turns that into 0, and the whole screen text is returned.
        return runner.screenTexts().substring(Math.max(0, runner.screenTexts().indexOf("[dialog]")));
    }

    private void menu(int id) {
        // Selects the item on the top activity's options menu, then settles so that any screen or
        // dialog it opens is in place.
        shadowOf(runner.top()).clickMenuItem(id);
        runner.settle();
    }

    private List<String> directoryNames() {
        List<String> names = new ArrayList<>();
        // Collects the UserName column of every directory row; try-with-resources closes the
        // cursor.
        try (Cursor c = app.getDatabase().getDirectoryUser()) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("UserName")));
            }
        }
        return names;
    }

    // ---- Launch, the update prompt with an unknown network date

    @Test
    public void launchAsksForStoragePrunesOldFilesAndStopsAtTheUpdatePrompt() throws Exception {
        // The app's own folder under external storage, where the launch prunes old files.
        File folder = new File(FileUtil.getExternalStorageDirectoryPath(), app.getString(R.string.app_name));
        // A 20-day-old file, a 1-day-old file and a 20-day-old file whose name starts with fav_.
        // The test expects only the first one removed.
        File old = file(folder, "old.pdf", 20), recent = file(folder, "recent.pdf", 1), favorite = file(folder, "fav_7.pdf", 20);
        File cached = file(new File(FileUtil.getExternalDownloadDirectoryPath(), app.getString(R.string.app_name)
                + File.separator + app.getString(R.string.folder_mail_attachment)), "cached.pdf", 1);
        // The cached attachment is only 1 day old on disk, but its cache row says 11 days. Its
        // deletion therefore goes by the database time, not the file date.
        app.getDatabase().insertMailAttachmentCache("77", "cached.pdf", String.valueOf(System.currentTimeMillis() - 11 * 86_400_000L));
        AppRunner.startServer();
        recordScreens();

        runner.launch();
        // Deletion may finish after launch returns. The loop polls every 50 ms for at most 100
        // rounds, about 5 s, and stops as soon as both files are gone.
        for (int i = 0; i < 100 && (old.exists() || cached.exists()); i++) {
            Thread.sleep(50);
        }
        // The screens are recorded from before launch, so all three creations show up in this
        // order: login, splash, update prompt.
        assertEquals(List.of(LoginActivity.class, SplashActivity.class, AppUpdate.class), shown);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(old.exists() || cached.exists());
        assertTrue(recent.exists() && favorite.exists());
        // the network date is unknown here: the prompt cannot be closed, and Back leaves the app
        assertFalse(app.sharedPreferences.contains("DisableAlertClose"));
        // With no stored close setting the close icon is hidden, which leaves Back as the only way
        // out.
        assertFalse(runner.top().findViewById(R.id.cross_icon).isShown());
        runner.top().onBackPressed();
        runner.settle();
        // An empty stack means Back finished the prompt with nothing left beneath it.
        assertTrue(runner.stack.isEmpty());
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() throws Exception {
        AppRunner.startServer();
        // Makes the runner deny the storage request at launch.
        runner.allowPermissions = false;
        runner.launch();
        assertTrue(runner.stack.isEmpty());
    }

    /** Needs the fixed minimum-version host routed here: -Djdk.net.hosts.file=src/test/resources/hosts. */
    @Test
    public void versionBelowTheServersMinimumStopsAtVersionInfoWithItsUpdate() throws Exception {
        // The assert message names the host that must resolve to loopback; without the hosts file
        // the test fails here rather than later.
        assertTrue("mobile-api.example is routed here", routedHere("mobile-api.example"));
        AppRunner.startServer();
        ((StubServer) System.getProperties().get("stubserver")).setMinimumVersion("3.6.0", "3.6.0");
        runner.launch();
        assertTrue(runner.top() instanceof VersionInfoActivity);
        assertTrue(runner.screenTexts().contains(app.getString(R.string.version_update_text_1)));
        runner.top().findViewById(R.id.version_info_activity_btn_update_now).performClick();
        runner.settle();
        // The last outgoing intent is the store link for this package.
        assertEquals("market://details?id=" + app.getPackageName(), runner.external.get(runner.external.size() - 1).getDataString());
        runner.top().onBackPressed();
        runner.settle();
        assertTrue(runner.stack.isEmpty());
    }

    /**
     * True only when the host resolves to a loopback address. Any lookup failure gives false
     * instead of an exception.
     */
    static boolean routedHere(String host) {
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- Location, user name and password

    @Test
    public void passwordLoginAtATypedLocationReachesTheTasksHome() throws Exception {
        startPastPrompt(launcher());
        chooseOtherLocation();
        signIn("ann", "ann-pass");

        // Valid credentials at the typed location go straight to the tasks screen, which shows the
        // unread count and the project name.
        assertTrue(runner.top() instanceof TasksActivity);
        assertTrue(runner.screenTexts().contains("Unread | 2 |"));
        assertTrue(runner.screenTexts().contains("Harbour Tower"));
        // The typed host is kept as the chosen location.
        assertEquals(AppRunner.LOCATION, pref(R.string.pref_select_location));
        // The credentials are stored encrypted as "user:password" and must decrypt with the key
        // from SimpleCryptoAndroidPie.
        assertEquals("ann:ann-pass", SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, pref(R.string.pref_login_usename_password)));
        assertTrue(app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_login), false));
        // the first project the gates allow (Bridge, Clinic and Depot are refused)
        assertEquals("1001", pref(R.string.pref_project_id));
        // All five projects are stored, including the three the gates refuse.
        assertEquals(5, app.getDatabase().getTotalProjectCount());
        // Both cursors are closed by try-with-resources.
        try (Cursor user = app.getDatabase().getLoginUserInfo(); Cursor schema = app.getDatabase().getDocumentCreationSchema()) {
            assertEquals(1, user.getCount());
            assertTrue(schema.getCount() > 0);
        }
        assertTrue(directoryNames().contains("Bob Stone"));
    }

    @Test
    public void loginFormRefusesMissingDetailsNoNetworkAndAWrongPassword() throws Exception {
        startPastPrompt(launcher());
        chooseOtherLocation();
        // An empty user name and then an empty password each give the same "enter details" alert.
        signIn("", "ann-pass");
        assertTrue(dialogTexts().contains(app.getString(R.string.login_alert_enter_details)));
        AppRunner.dialog().dismiss();
        signIn("ann", "");
        assertTrue(dialogTexts().contains(app.getString(R.string.login_alert_enter_details)));
        AppRunner.dialog().dismiss();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The saved info is put back
        // afterwards so the later requests go through.
        shadowOf(network).setActiveNetworkInfo(null);
        signIn("ann", "ann-pass");
        assertTrue(dialogTexts().contains(app.getString(R.string.alert_no_internet_connection)));
        AppRunner.dialog().dismiss();
        shadowOf(network).setActiveNetworkInfo(online);

        signIn("ann", "wrong");
        assertTrue(dialogTexts().contains("Invalid user name or password"));
        assertTrue(runner.top() instanceof LoginActivity);
        // A refused password leaves the login flag unset.
        assertFalse(app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_login), false));
        AppRunner.dialog().dismiss();

        chooseOtherLocation("local host"); // no host name: fails as a request does
        signIn("ann", "ann-pass");
        assertTrue(dialogTexts().contains(app.getString(R.string.alert_login_fail_try_again)));
    }

    // ---- Company SSO

    @Test
    public void companyLoginSignsInThroughTheBrowserAndUsesTheToken() throws Exception {
        startPastPrompt(launcher());
        chooseOtherLocation();
        signInWithWorkEmail("bob@stone.example");
        // The company form hands off to the browser; the last outgoing intent is that VIEW intent.
        Intent browser = runner.external.get(runner.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The identity provider's redirect is sent back into the app as a VIEW intent, as a
        // browser would open the callback.
        runner.start(new Intent(Intent.ACTION_VIEW, signInOnIdentityProvider(browser.getData(), "bob", "bob-pass")));

        assertTrue(runner.top() instanceof TasksActivity);
        assertFalse(pref(R.string.pref_access_token).isEmpty());
        // A company sign-in stores a token and no user name or password.
        assertTrue(pref(R.string.pref_login_usename_password).isEmpty());
        // the counts came with the Bearer token alone
        assertTrue(runner.screenTexts().contains("Overdue | 1 |"));
    }

    @Test
    public void companyLoginSendsPasswordUsersToTheFormAndRefusesUnknownUsersAndBadCodes() throws Exception {
        startPastPrompt(launcher());
        chooseOtherLocation();
        signInWithWorkEmail("ann@acme.example");
        LoginFragment form = (LoginFragment) runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        // A password user is sent back to the password form with the email already filled in as
        // the user name.
        assertEquals("ann@acme.example", form.etUserName.getText().toString());

        signInWithWorkEmail("nobody@acme.example");
        assertTrue(dialogTexts().contains(app.getString(R.string.alert_login_fail_try_again)));
        // An unknown user never causes a VIEW intent, so no browser is opened.
        assertTrue(runner.external.stream().noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        AppRunner.dialog().dismiss();

        // A callback carrying a code the server does not accept is refused, and no token is
        // stored.
        runner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("soldenor://callback?code=forged")));
        assertTrue(dialogTexts().contains(app.getString(R.string.alert_login_fail_try_again)));
        assertTrue(runner.top() instanceof LoginActivity);
        assertTrue(pref(R.string.pref_access_token).isEmpty());
    }

    // ---- Automatic login on the next launch, logout

    @Test
    public void nextLaunchSignsInAutomaticallyAndLogoutReturnsToTheForm() throws Exception {
        runner.login("ann", "ann-pass");
        // Back from the tasks home leaves the app with an empty stack.
        runner.top().onBackPressed();
        runner.settle();
        assertTrue(runner.stack.isEmpty());

        runner.launch();
        // The next launch stops at the update prompt again, this time with a close icon that can
        // be clicked.
        assertTrue(runner.top() instanceof AppUpdate);
        runner.top().findViewById(R.id.cross_icon).performClick();
        runner.settle();
        assertTrue(runner.top() instanceof TasksActivity);
        // Automatic login opens the tasks home with nothing beneath it.
        assertEquals(1, runner.stack.size());

        menu(R.id.menu_logout);
        assertTrue(runner.top() instanceof LoginActivity);
        assertEquals(1, runner.stack.size());
        // The text of the company switch shows that the login form is back.
        assertTrue(runner.screenTexts().contains(app.getString(R.string.login_switch_company)));
        assertFalse(app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_login), true));
        // No rating dialog appears on an ordinary logout.
        assertTrue(AppRunner.dialog() == null);
    }

    @Test
    public void everyThirdLogoutAsksForARatingUntilTheUserDeclines() throws Exception {
        runner.login("ann", "ann-pass");
        // Setting the counter to 2 makes this logout the third, which triggers the rating dialog.
        app.sharedPreferences.edit().putInt(app.getString(R.string.pref_logout_number), 2).commit();
        menu(R.id.menu_logout);
        assertTrue(AppRunner.dialog() instanceof LogoutDialog);
        AppRunner.dialog().findViewById(R.id.logout_dialog_btn_dont_ask_again).performClick();
        // The default true in the read means the test passes only if the key was written as false.
        assertFalse(app.sharedPreferences.getBoolean(app.getString(R.string.pref_log_out_dont_ask_again), true));
    }

    // ---- Project spinner, sync, sections

    @Test
    public void projectSpinnerRefusesDisconnectedMdmAndNoMobileAccessProjects() throws Exception {
        runner.login("ann", "ann-pass");
        // Each pair is a spinner index and the first alert line expected for that refused project.
        int[][] refused = {{0, R.string.alert_login_project_disconnected_line_1},
                {1, R.string.alert_project_selection_mdm_require_line_1}, {2, R.string.alert_project_selection_mobile_access_line_1}};
        for (int[] pick : refused) {
            runner.top().getActionBar().setSelectedNavigationItem(pick[0]);
            runner.settle();
            assertTrue(dialogTexts().contains(app.getString(pick[1])));
            AppRunner.dialog().dismiss();
            // After each refusal the spinner goes back to index 3, the first allowed project, and
            // the stored project stays 1001.
            assertEquals(3, runner.top().getActionBar().getSelectedNavigationIndex());
            assertEquals("1001", pref(R.string.pref_project_id));
        }
    }

    @Test
    public void switchingToAnAllowedProjectRebuildsSchemasAndDirectoryAndRestartsTasks() throws Exception {
        Activity tasks = runner.login("ann", "ann-pass");
        // Index 4 is the allowed project 1005.
        runner.top().getActionBar().setSelectedNavigationItem(4);
        runner.settle();

        assertEquals("1005", pref(R.string.pref_project_id));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.alert_mail_doc_schema_update)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.alert_login_project_warning_activated)));
        // A new tasks screen replaces the one from login instead of reusing it.
        assertTrue(runner.top() instanceof TasksActivity && runner.top() != tasks);
        assertTrue(runner.screenTexts().contains("Warehouse"));
        // The directory holds only the new project's people. The names are sorted because the row
        // order is not checked.
        assertEquals(List.of("Ann Lee", "Dana Fox"), directoryNames().stream().sorted().toList());
    }

    @Test
    public void syncFromTheMenuDownloadsTheSchemasAgain() throws Exception {
        Activity tasks = runner.login("ann", "ann-pass");
        // The value before the sync is kept so the test can check that it changed.
        String lastSync = pref(R.string.pref_last_sync_time);
        menu(R.id.menu_async);
        // The sync dialog's project-data button starts the schema download.
        AppRunner.dialog().findViewById(R.id.sync_dialog_btn_sync_project_data).performClick();
        runner.settle();
        assertEquals(app.getString(R.string.alert_mail_doc_schema_update), ShadowToast.getTextOfLatestToast());
        assertNotEquals(lastSync, pref(R.string.pref_last_sync_time));
        // As with a project switch, the sync restarts the tasks screen.
        assertTrue(runner.top() instanceof TasksActivity && runner.top() != tasks);
    }

    @Test
    public void menuMovesBetweenTheSectionsKeepingTasksAsHome() throws Exception {
        runner.login("ann", "ann-pass");
        menu(R.id.menu_mail);
        assertTrue(runner.top() instanceof MailActivity);
        menu(R.id.menu_docs);
        assertTrue(runner.top() instanceof DocsActivity);
        menu(R.id.menu_settings);
        assertTrue(runner.top() instanceof SettingsActivity);
        // Settings sits on top of tasks, while mail and docs did not stay on the stack.
        assertEquals(2, runner.stack.size());
        menu(R.id.menu_task);
        assertTrue(runner.top() instanceof TasksActivity);
        // Choosing tasks brings the stack back to the home screen alone.
        assertEquals(1, runner.stack.size());
    }

    // ---- A file shared into the app

    @Test
    public void sharedFileReachesEachOfItsFourFlowsAfterLogin() throws Exception {
        // A fresh file in the download folder, its content being its own name.
        File shared = file(new File(FileUtil.getExternalDownloadDirectoryPath()), "concrete.txt", 0);
        // A content URI from the app's FileProvider authority, which is the package name plus
        // ".provider".
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", shared);
        // A send intent aimed at this package, carrying the file as its stream. It is held through
        // the prompt and the login.
        startPastPrompt(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
                .setPackage(app.getPackageName()));
        chooseOtherLocation();
        signIn("ann", "ann-pass");
        // After sign-in the app offers the file options for the shared file.
        assertTrue(runner.screenTexts().contains(app.getString(R.string.file_option_title)));

        // Each row holds a button on the options screen, the screen it must open and a text that
        // screen must show.
        Object[][] choices = {{R.id.dialog_fragment_file_option_btn_send_mail, NewMailActivity.class, "concrete.txt"},
                {R.id.dialog_fragment_file_option_btn_reply_forward, MailActivity.class, "Inbox"},
                {R.id.dialog_fragment_file_option_btn_upload_document, DocsSupersedeActivity.class, "concrete.txt"},
                {R.id.dialog_fragment_file_option_btn_supersede_document, DocsActivity.class, "HT-SPC-0001"}};
        for (Object[] choice : choices) {
            runner.top().findViewById((Integer) choice[0]).performClick();
            runner.settle();
            for (int visit = 0; visit < 2; visit++) { // then once more after a sync relaunched the screen
                assertEquals(choice[1], runner.top().getClass());
                // The shared file's model travels in the intent extra, so a relaunched screen
                // still has it.
                FileModel model = runner.top().getIntent().getParcelableExtra(app.getString(R.string.intent_shared_file_model));
                assertEquals("concrete.txt", model.getFileName());
                assertTrue(runner.screenTexts().contains((String) choice[2]));
                if (visit == 0) {
                    menu(R.id.menu_async);
                    AppRunner.dialog().findViewById(R.id.sync_dialog_btn_sync_project_data).performClick();
                    runner.settle();
                }
            }
            // Back leaves this flow before the next choice is clicked on the new top screen.
            runner.top().onBackPressed();
            runner.settle();
        }
    }
}
