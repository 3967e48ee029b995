/*
 * Runs the launch screen: on every resume it checks storage permission, then either runs a
 * background version check or, when offline, schedules a delayed close of the splash. On Android
 * 10 with app version code 243 or higher, a stored flag first makes the user revoke storage access
 * in system settings and grant it again, once. After permission is granted, a one-off background
 * thread deletes old cached files, while an AsyncTask fetches the minimum supported versions and
 * compares them with the installed version name. Too old a version opens VersionInfoActivity.
 * Otherwise the splash finishes and AppUpdate may open, depending on stored preferences. An https
 * data URI on the launching intent supplies the ID and PROJECTID query values.
 */
package com.soldenor.aconexmobileandroid.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WSMobileVersions;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashActivity extends Activity {

    private SoldenorApp soldenorApp;
    /**
     * At most one version-check task is tracked; askPermission and onRequestPermissionsResult read
     * its status so a running task is never started twice.
     */
    private AsyncMobileVersion asyncMobileVersion;
    /**
     * Created in onPreExecute and dismissed by onPostExecute, the Back key handler or onDestroy,
     * whichever comes first.
     */
    private ProgressDialog mProgressDialog;
    private DatabaseField databaseField;
    private AppPermissions appPermissions;
    /**
     * Created in onCreate, so it posts to the main thread; it only schedules mRunnableStartLogin.
     */
    private Handler mHandler;
    /**
     * Guards the cache cleanup so each activity instance starts at most one cleanup thread, even
     * though permission checks repeat on every resume.
     */
    private boolean isCacheCleanupStarted = false;
    /**
     * Filled from the ID and PROJECTID query parameters; Uri.getQueryParameter returns null when a
     * parameter is absent, so these can become null.
     */
    private String notificationMailId = "";
    private String notificationProjectId = "";
    private boolean isFromNotification = false;
    /**
     * Delay in milliseconds (3 seconds) before closing the splash when no network is available.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    /**
     * Finishes the splash, then starts AppUpdate only when the stored "DialogIntialized" value
     * equals "ShowDialog". Unlike openLoginScreen, it checks neither the lifecycle observer flag
     * nor "DisableAlertClose".
     */
    Runnable mRunnableStartLogin = new Runnable() {

        @Override
        public void run() {
            finish();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            String updateDialog = prefs.getString("DialogIntialized", "");
            if (prefs.contains("DialogIntialized") && updateDialog.equals("ShowDialog")) {
                Intent i = new Intent(SplashActivity.this, AppUpdate.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    };

    /**
     * Executed on a plain background thread, so its file and database work stays off the main
     * thread.
     */
    private Runnable mRunnableDocCacheRemover = new Runnable() {

        @Override
        public void run() {
            try {
                // First pass: removes files older than 15 days under the app folder in external
                // storage.
                deleteAppFolder(new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name)));
                // Second pass: deletes every mail attachment named in the database from the
                // Downloads app folder, whatever its age, except files carrying the favorite
                // prefix.
                ArrayList<String> mailAttachmentCacheList = soldenorApp.getDatabase().getMailAttachmentCacheList();
                if (mailAttachmentCacheList != null && mailAttachmentCacheList.size() > 0) {
                    for (int i = 0; i < mailAttachmentCacheList.size(); i++) {
                        File file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment) + File.separator + mailAttachmentCacheList.get(i));
                        if (!file.getName().startsWith(getString(R.string.favorite_file_prefix))) {
                            // A false result from delete is accepted when the file no longer
                            // exists. If the file is still there, the exception ends the whole
                            // run, and the catch below only prints it.
                            if (!file.delete() && file.exists()) {
                                throw new FileNotFoundException("Failed to delete file: " + file);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        soldenorApp = (SoldenorApp) getApplicationContext();
        databaseField = new DatabaseField();
        appPermissions = new AppPermissions(this);
        mHandler = new Handler();

        // Links are read here only when the intent also has extras, while onNewIntent needs just a
        // data URI.
        if (getIntent().getExtras() != null) {
            if (getIntent().getScheme() != null) {
                if (getIntent().getScheme().equalsIgnoreCase("https")) {
                    Uri uri = getIntent().getData();
                    if (uri != null) {
                        isFromNotification = true;
                        notificationMailId = uri.getQueryParameter("ID");
                        notificationProjectId = uri.getQueryParameter("PROJECTID");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from system settings resumes this activity, so the permission state is checked
        // again after the user changes it there.
        checkStoragePermission();
    }

    /**
     * Trace on Android 10 with the flag still true: if permission is granted, the alert sends the
     * user to settings. After they revoke and come back, the permission is missing, so the flag is
     * cleared and permission is requested again.
     */
    void checkStoragePermission() {
        if (shouldClearPermission()) {
            if (hasClearedPermission()) {
                resetClearPermissionFlag();
                askPermission();
            } else {
                showClearPermissionAlert();
            }
        } else {
            askPermission();
        }
    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is not currently granted.
     */
    boolean hasClearedPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only API 29 with version code 243 or above can return true. For example, on API 30 this is
     * always false, whatever the stored flag says. The flag defaults to true until
     * resetClearPermissionFlag stores false.
     */
    boolean shouldClearPermission() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            int appVersionCode = Utils.getAppVersionCode(this);
            if (appVersionCode >= 243) {
                return soldenorApp.sharedPreferences.getBoolean(getString(R.string.pref_should_clear_permission), true);
            }
        }
        return false;
    }

    /**
     * The positive button gets a listener built around this activity, and no negative action is
     * passed.
     */
    void showClearPermissionAlert() {
        Utils.displayDialog(this, getString(R.string.alert_revoke_permission_title), getString(R.string.alert_revoke_permission),
                getString(R.string.alert_revoke_permission_button), new _$$Lambda$SplashActivity$PLoVD4ILAhi0hxihmHnESQWmJBw(this), null);
    }

    /**
     * Opens this app's system details page so the user can revoke the storage permission by hand.
     */
    public void onClearPermissionAlertConfirmed(DialogInterface dialogInterface, int which) {
        showSettingsScreen();
    }

    /**
     * Storing false makes shouldClearPermission return false from then on, so the revoke prompt
     * happens only once; apply writes in the background.
     */
    void resetClearPermissionFlag() {
        SharedPreferences.Editor sharedPreferenceEditor = soldenorApp.sharedPreferences.edit();
        sharedPreferenceEditor.putBoolean(getString(R.string.pref_should_clear_permission), false);
        sharedPreferenceEditor.apply();
    }

    /**
     * The "package" URI with this app's package name opens this app's own settings page.
     */
    void showSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * If checkSdCardPermissions reports true, a request is made and the flow continues in
     * onRequestPermissionsResult; otherwise the version check and cleanup start right away.
     */
    void askPermission() {
        if (appPermissions.checkSdCardPermissions()) {
            // Request code 3 is the one onRequestPermissionsResult checks for.
            appPermissions.requestSdCardPermissions(3, true);
        } else {
            if (WebService.isNetworkAvailable(this)) {
                // A pending task is executed, a finished or missing one is replaced by a new task,
                // and a running one is left alone because an AsyncTask can run only once.
                if (asyncMobileVersion != null && asyncMobileVersion.getStatus() == AsyncTask.Status.PENDING) {
                    asyncMobileVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (asyncMobileVersion == null || asyncMobileVersion.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncMobileVersion = new AsyncMobileVersion();
                    asyncMobileVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Removing first keeps only one close pending, even when several resumes happen
                // while offline.
                mHandler.removeCallbacks(mRunnableStartLogin);
                mHandler.postDelayed(mRunnableStartLogin, SPLASH_DISPLAY_LENGTH);
            }
            if (!isCacheCleanupStarted) {
                isCacheCleanupStarted = true;
                Thread thread = new Thread(mRunnableDocCacheRemover);
                thread.start();
            }
        }
    }

    /**
     * Updates the link fields when an already running instance receives a new intent with an https
     * data URI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (intent.getScheme() != null) {
                    if (intent.getScheme().equalsIgnoreCase("https")) {
                        isFromNotification = true;
                        notificationMailId = uri.getQueryParameter("ID");
                        notificationProjectId = uri.getQueryParameter("PROJECTID");
                    }
                }
            }
        }
    }

    private void clearPreference() {
        SharedPreferences soldenorSharedPreferences = soldenorApp.sharedPreferences;
        //Clear the document attached to Mail,documents and cached mail
        if (soldenorSharedPreferences.getBoolean(getString(R.string.pref_is_first_time_for_clear_cache), true)) {
            SharedPreferences.Editor sharedPreferenceEditor = soldenorSharedPreferences.edit();
            sharedPreferenceEditor.putBoolean(getString(R.string.pref_is_first_time_for_clear_cache), false);
            sharedPreferenceEditor.apply();
            try {
                // Favorites are renamed before the folder deletions so they already carry the
                // favorite prefix when those deletions run.
                checkForFavoriteAttachments();
                soldenorApp.getDatabase().deleteAllCacheDocument();
                soldenorApp.getDatabase().deleteAllCacheMail();
                Utils.deleteDocumentAppFolder(this, new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name)));
                Utils.deleteMailAppFolder(this, new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes files older than 15 days in the app folder, skipping mail attachments and favorite files
     *
     * @param file file or folder to clean up.
     * @throws IOException thrown when a file cannot be deleted
     */
    private void deleteAppFolder(File file) throws IOException {
        // Children are visited before the folder itself; only plain files are deleted, so folders
        // stay in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File aFile : files) {
                    deleteAppFolder(aFile);
                }
            }
        }
        long diff = System.currentTimeMillis() - file.lastModified();
        // 15 days is 15 × 86,400,000 = 1,296,000,000 ms. A file last modified 16 days ago passes,
        // one modified 10 days ago does not.
        if (diff > 15L * 24 * 60 * 60 * 1000) {
            // Any path containing app_name followed by the mail attachment folder is skipped, at
            // any depth.
            if (file.isFile() && !file.getAbsolutePath().contains(getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment))) {
                if (!file.getName().startsWith(getString(R.string.favorite_file_prefix))) {
                    // A failed delete throws, which stops the remaining recursion; callers catch
                    // the IOException.
                    if (!file.delete()) {
                        throw new FileNotFoundException("Failed to delete file: " + file);
                    }
                }
            }
        }
    }

    /**
     * Gives the saved mails and documents of the current project the favorite file prefix. Mail
     * attachments are moved into the mail attachment folder, and documents are renamed within the
     * app folder.
     */
    private void checkForFavoriteAttachments() {
        String projId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "");
        Cursor cursor = soldenorApp.getDatabase().getMailDetail(projId, 1);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mailDetailResponse = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE));
                MailDetailModel model = mailParser(mailDetailResponse);
                if (model != null) {
                    ArrayList<String> attachment = model.getLocalFileAttachment();
                    if (attachment != null && attachment.size() > 0) {
                        int count = attachment.size();
                        for (int i = 0; i < count; i++) {
                            // Each entry comes from mailParser; String.split treats the separator
                            // as a regular expression. Index 0 is the LocalFileAttachment
                            // attribute and index 2 the third text value recorded.
                            String[] attachments = attachment.get(i).split(getString(R.string.split));
                            File oldFilePath = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator, attachments[2]);
                            if (oldFilePath.exists()) {
                                String extension = oldFilePath.getName();
                                // Example: attachment "plan.pdf" with first value "123" becomes
                                // the favorite prefix plus "123.pdf". The extension is taken from
                                // the last dot of the existing name.
                                String afterRename = getString(R.string.favorite_file_prefix) + attachments[0] + extension.substring(extension.lastIndexOf("."));
                                File newFilePath = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment) + File.separator, afterRename);
                                if (!oldFilePath.renameTo(newFilePath)) {
                                    // The exception is caught at once, so a failed rename only
                                    // prints a stack trace and the loop goes on.
                                    try {
                                        throw new FileNotFoundException("Failed to rename file: " + oldFilePath);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        // Same renaming for documents, using the document id and the extension of the stored file
        // name.
        cursor = soldenorApp.getDatabase().getDocumentDetail(projId, 1);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String docId = cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_ID));
                String docFile = cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_FILE));
                File oldPath = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator, docFile);
                if (oldPath.exists()) {
                    String afterRename = getString(R.string.favorite_file_prefix) + docId + docFile.substring(docFile.lastIndexOf("."));
                    File newPath = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator, afterRename);
                    if (!oldPath.renameTo(newPath)) {
                        try {
                            throw new FileNotFoundException("Failed to rename file: " + oldPath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Builds one text entry per LocalFileAttachment inside Attachments: the element's first
     * attribute, then the text of each FileSize and FileName child, in document order, each
     * followed by the separator string. Example: attribute "123", size "2048", name "plan.pdf"
     * gives "123<sep>2048<sep>plan.pdf<sep>".
     */
    private MailDetailModel mailParser(String xmlResponse) {
        MailDetailModel mailDetailModel = new MailDetailModel();
        try {
            boolean isAttachTag = false, isLocalFileAttachTag = false;
            String attachments = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlResponse));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("Attachments"))
                        isAttachTag = true;
                    // The flag is set before the check below, so the LocalFileAttachment start tag
                    // itself adds its attribute only while inside Attachments.
                    if (xpp.getName().equals("LocalFileAttachment"))
                        isLocalFileAttachTag = true;

                    if (xpp.getName().equals("LocalFileAttachment") && isAttachTag && isLocalFileAttachTag) {
                        attachments += xpp.getAttributeValue(0) + soldenorApp.getString(R.string.split);
                    } else if (xpp.getName().equals("FileSize") && isAttachTag && isLocalFileAttachTag) {
                        // nextText moves the parser to the element's end tag, so that end tag is
                        // never seen by the END_TAG branch.
                        attachments += xpp.nextText() + soldenorApp.getString(R.string.split);
                    } else if (xpp.getName().equals("FileName") && isAttachTag && isLocalFileAttachTag) {
                        attachments += xpp.nextText() + soldenorApp.getString(R.string.split);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing stops at the first closing Mail element; later content is ignored.
                    if (xpp.getName().equals("Mail")) {
                        return mailDetailModel;
                    } else if (xpp.getName().equals("Attachments")) {
                        isAttachTag = false;
                    } else if (xpp.getName().equals("LocalFileAttachment")) {
                        // The finished entry is stored and the buffer reset, so each attachment's
                        // values stay separate.
                        mailDetailModel.getLocalFileAttachment().add(attachments);
                        attachments = "";
                        isLocalFileAttachTag = false;
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mailDetailModel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant repeats the non-request branch of askPermission. A denial, or an empty result
        // from a cancelled request, closes the splash.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            if (WebService.isNetworkAvailable(this)) {
                if (asyncMobileVersion != null && asyncMobileVersion.getStatus() == AsyncTask.Status.PENDING) {
                    asyncMobileVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (asyncMobileVersion == null || asyncMobileVersion.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncMobileVersion = new AsyncMobileVersion();
                    asyncMobileVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                mHandler.removeCallbacks(mRunnableStartLogin);
                mHandler.postDelayed(mRunnableStartLogin, SPLASH_DISPLAY_LENGTH);
            }
            if (!isCacheCleanupStarted) {
                isCacheCleanupStarted = true;
                Thread thread = new Thread(mRunnableDocCacheRemover);
                thread.start();
            }
        } else {
            finish();
        }
    }

    /**
     * Finishes the splash and opens AppUpdate when "ShowDialog" is stored and the lifecycle
     * observer's isUpdateAlertIntialised is false, or whenever "DisableAlertClose" is true.
     */
    private void openLoginScreen() {
        finish();
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String updateDialog = prefs.getString("DialogIntialized", "");
        if ((prefs.contains("DialogIntialized") && updateDialog.equals("ShowDialog") && !soldenorApp.applicationLifeCycleObserver.isUpdateAlertIntialised) || prefs.getBoolean("DisableAlertClose", false)) {
            Intent i = new Intent(this, AppUpdate.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Used when the installed version is below the minimum returned by the service.
     */
    private void openVersionInfoScreen() {
        finish();
        Intent intent = new Intent(this, VersionInfoActivity.class);
        // Alone in its task, so Back cannot uncover the login screen below the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Removes the pending close so it cannot run after destruction, cancels a running check, and
     * dismisses the dialog so its window is not left attached to a dead activity.
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableStartLogin);
        }
        if (asyncMobileVersion != null && asyncMobileVersion.getStatus() == AsyncTask.Status.RUNNING) {
            asyncMobileVersion.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches minimum versions off the main thread; onPostExecute on the main thread picks the
     * next screen.
     */
    private class AsyncMobileVersion extends AsyncTask<Void, Void, String> {

        private WSMobileVersions wsMobileVersions;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the dialog when the activity is already finishing, since showing one then
            // would fail.
            if (!isFinishing()) {
                mProgressDialog = new ProgressDialog(SplashActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                mProgressDialog.show();
                // With setCancelable(false), only this listener reacts to Back: on key down it
                // cancels the task and closes the dialog. It returns true for every key, so all
                // key events are consumed.
                mProgressDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (asyncMobileVersion != null) {
                                asyncMobileVersion.cancel(true);
                                mProgressDialog.dismiss();
                            }
                        }
                        return true;
                    }
                    return true;
                });
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The service call runs here on the background executor; its outcome comes back as a
            // string.
            wsMobileVersions = new WSMobileVersions(SplashActivity.this);
            return wsMobileVersions.executeService();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A cancelled task leaves the screen as it is and does not choose a next screen.
            if (isCancelled()) {
                return;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Any result other than the success string goes straight to openLoginScreen.
            if (result.equals(getString(R.string.success))) {
                try {
                    // Get version name
                    String version =
                            getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // DefaultArtifactVersion compares numeric parts by value. For example,
                    // installed "2.10.0" against minimum "2.9.1" compares as greater, so the login
                    // path is taken, where plain string order would put it lower.
                    DefaultArtifactVersion currentVersion = new DefaultArtifactVersion(version);
                    // Enterprise builds are checked against the enterprise minimum, others against
                    // the normal minimum.
                    if (soldenorApp.isEnterpriseVersion()) {
                        DefaultArtifactVersion enterpriseVersion = new DefaultArtifactVersion(wsMobileVersions.getMinimumEnterpriseVersion());
                        if (currentVersion.compareTo(enterpriseVersion) >= 0) {
                            openLoginScreen();
                        } else {
                            openVersionInfoScreen();
                        }
                    } else {
                        if (wsMobileVersions != null) {
                            DefaultArtifactVersion normalVersion = new DefaultArtifactVersion(wsMobileVersions.getMinimumNormalVersion());
                            if (currentVersion.compareTo(normalVersion) >= 0) {
                                openLoginScreen();
                            } else {
                                openVersionInfoScreen();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openLoginScreen();
                }
            } else {
                openLoginScreen();
            }
        }
    }
}
