/*
 * Counts the activities that are currently started and uses flags in the app's private
 * SharedPreferences to decide when SoldenorApp should show the update alert and when to set
 * "app_resumed_to_task". onActivityCreated has to run before the other callbacks because it fills
 * soldenorApp, sharedPreferences and editor. onActivityStarted raises activityCount and
 * onActivityStopped lowers it, so a count of zero at start means the app is coming to the
 * foreground.
 */
package com.soldenor.aconexmobileandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ApplicationLifeCycleObserver  implements  Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started but not yet stopped; zero means none is visible.
     */
    public Integer activityCount = 0;
    public  SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public boolean isUpdateAlertIntialised = false;

    public  SoldenorApp soldenorApp;


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        soldenorApp =(SoldenorApp) activity.getApplicationContext();
        sharedPreferences = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dialogStatus = sharedPreferences.getString("DialogIntialized","");

        if (sharedPreferences.contains("DisableAlertClose") && dialogStatus.equals("ShowDialog")) {
            // Only on entry to the foreground, so moving between screens does not reopen the
            // alert.
            if(activityCount == 0) {
                isUpdateAlertIntialised = true;
                    soldenorApp.showApdateAlert();
            }
        }
            activityCount++;
    }

    String dialogStatus;
    @Override
    public void onActivityResumed(Activity activity) {

        dialogStatus = sharedPreferences.getString("DialogIntialized","");

        if(activityCount >1 && dialogStatus.equals("DialogDismissed"))
        {

            editor.putBoolean("app_resumed_to_task",false);
            editor.apply();
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Re-arms the alert for the next foreground entry unless the alert is on screen now.
        if(!dialogStatus.equals("DialogShowing"))
        {
            editor.putString("DialogIntialized","ShowDialog");

        }
        if(activity.getLocalClassName().equals("view.TasksActivity")) {
            // A count of 1 means the task screen is the last started activity, so the app is
            // leaving from it.
            if (activityCount == 1) {
                editor.putBoolean("app_resumed_to_task",true);
            }
        }

            editor.apply();

        activityCount --;


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
