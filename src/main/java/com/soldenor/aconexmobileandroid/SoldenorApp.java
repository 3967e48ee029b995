/*
 * Sets up process-wide state at launch. It registers the lifecycle observer, starts a background
 * date check, opens the local database and applies schema steps keyed to the installed version
 * code. It then configures the image loader, creates storage folders and starts analytics. The
 * date check writes "DialogIntialized" and "DisableAlertClose" to the app-named SharedPreferences,
 * and ApplicationLifeCycleObserver reads these to decide when to call showApdateAlert. Other code
 * reaches the database, the schema-sync flag and the shared file path through this instance, and a
 * static Context through getContext.
 */
package com.soldenor.aconexmobileandroid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.view.AppUpdate;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.Heap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoldenorApp extends Application {

    public ApplicationLifeCycleObserver applicationLifeCycleObserver;

    /**
     * Set to true when the custom and restricted field tables are rebuilt in onCreate; callers
     * read and reset it through the accessors below.
     */
    private boolean schemaSyncRequired = false;
    private Database database;

    /**
     * Static copy of the application context, assigned in onCreate, so code without a Context can
     * use getContext and showApdateAlert can start an activity.
     */
    private static Context context;
    private  AsyncAppUpdate asyncAppUpdate;
    public  SharedPreferences sharedPreferences;

    /**
     * Stays null until setSharedFilePath is called.
     */
    private String sharedFilePath = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any activity exists so the observer's onActivityCreated sees the first
        // activity and fills its preference fields.
        applicationLifeCycleObserver =new ApplicationLifeCycleObserver();
        registerActivityLifecycleCallbacks(applicationLifeCycleObserver);
        context = getApplicationContext();
        MultiDex.install(this);
        // The task is started before sharedPreferences is assigned below; this works because
        // onPostExecute, which uses it, runs on the main thread only after onCreate returns.
        asyncAppUpdate = new AsyncAppUpdate();
        startAsyncTask();
        sharedPreferences =getApplicationContext().getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // On a fresh install or after an update, sets app_resumed_to_task to true, the same flag
        // the observer sets when the app leaves from the task screen and clears on resume.
        if(isFirstInstall(getApplicationContext())||isInstallFromUpdate(getApplicationContext()))
        {
            editor.putBoolean("app_resumed_to_task",true);
            editor.apply();
        }


        // set up database
        database = new Database(SoldenorApp.this);

        // A failure to create or open the database is only printed, and onCreate continues.
        try {
            database.createDataBase();
            database.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The installed versionCode decides which schema steps below run.
            int versionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            boolean isFirstTime = sharedPreferences
                    .getBoolean(getString(R.string.pref_is_first_time), true);

            // Runs on the first launch at version 20 or later. It stores logged-out state, adds
            // the extra tables and sets both cache limits to 50. Writing pref_is_first_time as
            // false means later launches skip this block until the preferences are cleared.
            if (versionNo >= 20 && isFirstTime) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(getString(R.string.pref_is_login), false);
                edit.putBoolean(getString(R.string.pref_is_first_time), false);

                getDatabase().createCustomFieldsTable();
                getDatabase().alterDocumentSchema();
                getDatabase().createMailAttachmentCacheTable();
                getDatabase().alterMailSearchSchema();
                getDatabase().alterDocumentSearchSchema();

                edit.putInt(getString(R.string.pref_max_mail_stored_in_cache), 50);
                edit.putInt(getString(R.string.pref_max_doc_stored_in_cache), 50);

                edit.putBoolean(getString(R.string.pref_should_clear_permission), false);
                edit.apply();
            }

            // Schema migrations by version code
            if (versionNo >= 58) {
                if (!getDatabase().checkConfidentialColumnInDocDetailExists()) {
                    getDatabase().alterConfidentialColumnInDocumentDetail();
                }

                if (versionNo >= 63) {
                    getDatabase().createRestrictedFieldsTable();
                    if (!getDatabase().checkOwnerOrgIdColumnExists()) {
                        getDatabase().alterProjectList();
                    }
                }

                if (versionNo >= 69) {
                    getDatabase().createMailReplyTable();
                    getDatabase().createMailForwardTable();
                    if (!getDatabase().checkConfidentialColumnInMailDetailExists()) {
                        getDatabase().alterConfidentialColumnInMailDetail();
                    }
                }

                if (versionNo >= 71) {
                    getDatabase().createDraftTable();
                    if (!getDatabase().checkMailCategoryColumnInOutboxExists()) {
                        getDatabase().alterMailCategoryColumnInOutbox();
                    }
                }

                if (versionNo >= 84) {
                    if (!getDatabase().checkMobileAccessColumnExists()) {
                        getDatabase().alterMobileAccessAndMdmToProjectList();
                    }
                }

                if (versionNo >= 90) {
                    getDatabase().createMailDistributionTable();
                }

                // At version 95 or later, both field tables are dropped and recreated on every
                // launch, and schemaSyncRequired is set each time.
                if (versionNo >= 95) {
                    getDatabase().deleteCustomFieldsTable();
                    getDatabase().deleteRestrictedFieldsTable();
                    getDatabase().createCustomFieldsTable();
                    getDatabase().createRestrictedFieldsTable();
                    schemaSyncRequired = true;
                }

                if (versionNo >= 100) {
                    getDatabase().createMarkedUpDetailTable();
                }

                if(versionNo >= 101) {
                    getDatabase().alterMailCreationMandatoryRules();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three loader threads at priority 3, a memory cache of 1,500,000 bytes keeping one size
        // per image, and disk cache file names from an MD5 of the key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(1500000)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
        createAppFolderIfNotExist();
        initHeap();

    }

    /**
     * Does nothing without a network. A PENDING task is executed and a FINISHED one is replaced by
     * a new instance, because an AsyncTask can execute only once. A RUNNING task is left alone.
     */
    private void startAsyncTask(){
        if (WebService.isNetworkAvailable(this)) {
            if (asyncAppUpdate.getStatus() == AsyncTask.Status.PENDING) {
                asyncAppUpdate.execute();
            } else if (asyncAppUpdate.getStatus() == AsyncTask.Status.FINISHED) {
                asyncAppUpdate = new AsyncAppUpdate();
                asyncAppUpdate.execute();
            }
        }
    }

    /**
     * initialise heap sdk and set up production identifier.
     */
    private void initHeap(){
        Heap.init(getApplicationContext(), BuildConfig.HEAP_ID);
    }


    public String getSharedFilePath() {
        return sharedFilePath;
    }

    public void setSharedFilePath(String sharedFilePath) {
        this.sharedFilePath = sharedFilePath;
    }

    public boolean isSchemaSyncRequired() {
        return schemaSyncRequired;
    }

    public void setSchemaSyncRequired(boolean schemaSyncRequired) {
        this.schemaSyncRequired = schemaSyncRequired;
    }

    /**
     * Boolean method to check variant of application
     *
     * @return whether enterprise or normal version of app
     */
    public boolean isEnterpriseVersion() {
        return BuildConfig.ENTERPRISE;
    }

    /**
     * Creates a folder to store mails and mail attachments locally
     */
    public void createAppFolderIfNotExist() {

        // Path is external storage/app_name/mail attachment folder; mkdirs also creates missing
        // parents, and its result is not checked.
        File file = new File(FileUtil.getExternalStorageDirectoryPath()
                + File.separator + getString(R.string.app_name) + File.separator
                + getString(R.string.folder_mail_attachment));
        if (!file.exists()) {
            file.mkdirs();
        }

        // Both marked-up folders share the app_name/marked-up attachment parent.
        File markedUpMailFile = new File(FileUtil.getExternalStorageDirectoryPath()
                + File.separator + getString(R.string.app_name) + File.separator
                + getString(R.string.folder_marked_up_attachment) + File.separator
                + getString(R.string.folder_marked_up_mail));
        if (!markedUpMailFile.exists()) {
            markedUpMailFile.mkdirs();
        }

        File markedUpDocFile = new File(FileUtil.getExternalStorageDirectoryPath()
                + File.separator + getString(R.string.app_name) + File.separator
                + getString(R.string.folder_marked_up_attachment) + File.separator
                + getString(R.string.folder_marked_up_document));

        if (!markedUpDocFile.exists()) {
            markedUpDocFile .mkdirs();
        }
    }

    public Database getDatabase() {

        return database;
    }




    public static Context getContext(){
        return context;
    }



    /**
     * Checks the current Date and initialises UpdateApp Dailog.
     */

    private  class  AsyncAppUpdate extends  AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            final String url = "https://www.google.com";

            WebService webService = new WebService(getApplicationContext());
            // The returned string is parsed in onPostExecute with the pattern dd-MM-yyyy.
            String date = webService.webGetCurrentDate(url);

            return date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String date) {
            super.onPostExecute(date);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Re-arms the alert each time the check finishes, even if the parse below fails.
            editor.putString("DialogIntialized", "ShowDialog");
                SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    Date d1 = sdformat.parse(date);
                    Date d2 = sdformat.parse("15-10-2021"); // Version upgrade date.

                    // compareTo >= 0 means the fetched date is on or after the fixed cutoff, so
                    // DisableAlertClose becomes true; an earlier date makes it false. On
                    // ParseException neither is written and any earlier value stays.
                    if (d1.compareTo(d2) >= 0) {
                        editor.putBoolean("DisableAlertClose", true);

                    } else {
                        editor.putBoolean("DisableAlertClose", false);


                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            editor.apply();

            Log.d("GOOGLE_API",date);


        }
    }
    public  void  showApdateAlert()
    {
        // While the alert reports itself as showing, no second copy is started.
        boolean isDialogIntialised = sharedPreferences.getString("DialogIntialized","").equals("DialogShowing") ;
        if(!isDialogIntialised) {
            Intent i = new Intent(SoldenorApp.this, AppUpdate.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context rather than an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Returns true if this app runs for the first time after installation
     */
    public static boolean isFirstInstall(Context context) {
        try {
            // Equal first-install and last-update times mean the package has not been updated
            // since installation. A failed package lookup falls through to true.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Returns true if this app has been updated since its first installation
     */
    public static boolean isInstallFromUpdate(Context context) {
        try {
            // Different times mean at least one update has been installed. A failed lookup falls
            // through to false.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    != context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
