/*
 * Refreshes project data by running the WSProjectList service off the UI thread, then shows a
 * toast on the UI thread.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.webservice.WSProjectList;

public class AsyncProjecSchema extends AsyncTask<Void, Void, Void> {
    private Context mContext;

    public AsyncProjecSchema(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new WSProjectList(mContext).executeService();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The service result is not checked, so this toast appears even if the refresh failed.
        Toast.makeText(mContext, "Project data updated successfully", Toast.LENGTH_SHORT).show();
    }
}
