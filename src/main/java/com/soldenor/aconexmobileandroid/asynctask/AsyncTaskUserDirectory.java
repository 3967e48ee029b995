/*
 * Downloads the user directory and replaces the locally stored directory with it. The constructor
 * sets the directory-download preference flag to false. doInBackground runs the service and, only
 * when it reports success, clears the directory table and inserts each fetched user. onPostExecute
 * sets the flag back to true and broadcasts the directory-cache action. The flag therefore reads
 * false from construction until the task completes.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.webservice.WSDirectoryUser;

public class AsyncTaskUserDirectory extends AsyncTask<Void, Void, Void> {

    private Context context;
    private SoldenorApp soldenorApp;

    public AsyncTaskUserDirectory(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
        // The flag is cleared as soon as the task is constructed, even before execute is called.
        SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.pref_is_direcory_download), false);
        editor.apply();
        Log.e("Directory Data", "Called");
    }

    @Override
    protected Void doInBackground(Void... params) {
        WSDirectoryUser wsDirectoryUser = new WSDirectoryUser(context);

        // Any result other than the success string leaves the existing directory rows untouched.
        if (wsDirectoryUser.executeService().equals(context.getString(R.string.success))) {
            // All old rows are deleted first so that users missing from the new download do not
            // remain. Each model is then inserted with one call, in list order.
            soldenorApp.getDatabase().deleteDirectoryUser();
            for (int i = 0; i < wsDirectoryUser.directoryModelList.size(); i++) {
                DirectoryUserModel directoryUserModel = wsDirectoryUser.directoryModelList.get(i);
                soldenorApp.getDatabase().insertDirectoryUser(
                        directoryUserModel.getUserName(),
                        directoryUserModel.getUserId(),
                        directoryUserModel.getProjectPhone(),
                        directoryUserModel.getProjectFax(),
                        directoryUserModel.getProjectAddress(),
                        directoryUserModel.getJobTitle(),
                        directoryUserModel.getOrganizationName(),
                        directoryUserModel.getOrganizationId(),
                        directoryUserModel.getDivisionName(),
                        directoryUserModel.getSearchResultType(),
                        directoryUserModel.getGroupName(),
                        directoryUserModel.getGroupId()
                );
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The flag is set and the broadcast is sent whether or not the download succeeded, so they
        // mark completion, not success.
        SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.pref_is_direcory_download), true);
        editor.apply();
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.intent_filter_action_directory_cache));
        context.sendBroadcast(intent);
    }
}
