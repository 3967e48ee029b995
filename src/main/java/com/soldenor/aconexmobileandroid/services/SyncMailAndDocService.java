/*
 * Starts three background sync tasks each time the service is started: one each for mail-creation,
 * mail-search and document schemas. Before launching them it reads the status of the project saved
 * in shared preferences from the app database. It turns that status into one warning flag and
 * passes the flag to all three tasks. The service keeps no state of its own and offers nothing to
 * bind to.
 */
package com.soldenor.aconexmobileandroid.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.asynctask.AsyncDocSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailCreationSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailSearchSchema;

public class SyncMailAndDocService extends Service {
    public SyncMailAndDocService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service Created","Service Created");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("Service Started", "Service Statred");
        // The cast only works while the manifest's application class is SoldenorApp; any other class
        // throws ClassCastException here.
        SoldenorApp app = (SoldenorApp) getApplicationContext();
        // If no project id is stored, the empty-string default is passed to getProjectStatus.
        String projectStatus = app.getDatabase().getProjectStatus(app.sharedPreferences.getString(getString(R.string.pref_project_id), ""));
        // TextUtils.isEmpty is checked first so a null status yields false instead of a
        // NullPointerException from equals.
        boolean isWarningActive = !TextUtils.isEmpty(projectStatus) && projectStatus.equals(getString(R.string.project_warning_activated));
        // THREAD_POOL_EXECUTOR lets the three tasks run in parallel; plain execute() would queue
        // them one after another on the serial executor.
        new AsyncMailCreationSchema(getApplicationContext(), isWarningActive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new AsyncMailSearchSchema(getApplicationContext(), isWarningActive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new AsyncDocSchema(getApplicationContext(), isWarningActive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Service Destroy", "Service Destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so the service is used only through
        // start requests.
        return null;
    }
}
