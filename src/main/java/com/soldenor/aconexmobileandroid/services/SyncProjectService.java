package com.soldenor.aconexmobileandroid.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.soldenor.aconexmobileandroid.asynctask.AsyncProjecSchema;

/**
 * Started-only service that refreshes the project list each time it is started. SettingsActivity
 * schedules it once a day or once a week.
 */
public class SyncProjectService extends Service {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("Service Started", "SyncProjectService");
        new AsyncProjecSchema(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; clients cannot bind.
        return null;
    }
}
