/*
 * Runs the mail schema web service off the UI thread, then may close the shared sync progress
 * dialog and reload the current screen. getObject must be called before execute to attach the
 * dialog and the companion doc-schema task; if no doc-schema task is attached, onPostExecute does
 * nothing further. The wrap-up runs only if that task already reports FINISHED when this one
 * completes. It records the sync time, broadcasts a project change, finishes the activity and
 * restarts a screen.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.view.CaptureActivity;
import com.soldenor.aconexmobileandroid.view.CaptureEditImageActivity;
import com.soldenor.aconexmobileandroid.view.PlayAudioActivity;
import com.soldenor.aconexmobileandroid.view.RecordAudioActivity;
import com.soldenor.aconexmobileandroid.webservice.WSMailSchema;

public class AsyncMailSchema extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private AsyncDocSchema asyncDocSchema;

    public AsyncMailSchema(Context context) {
        this.context = context;
    }

    /**
     * Both values may be null; passing a null doc-schema task turns off the wrap-up in
     * onPostExecute.
     */
    public void getObject(ProgressDialog progressDialog, AsyncDocSchema asyncDocSchema) {
        this.progressDialog = progressDialog;
        this.asyncDocSchema = asyncDocSchema;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new WSMailSchema(context).executeService();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (asyncDocSchema != null)
            checkedProgress();
    }

    private void checkedProgress() {
        // The isShowing check also keeps the wrap-up from running again once the dialog has been
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing() && asyncDocSchema.getStatus() == AsyncTask.Status.FINISHED) {
            progressDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.alert_mail_doc_schema_update), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = ((SoldenorApp) context.getApplicationContext()).sharedPreferences.edit();
            // The sync time is stored as the current epoch milliseconds converted to a string.
            editor.putString(context.getString(R.string.pref_last_sync_time), String.valueOf(System.currentTimeMillis()));
            editor.apply();
            Intent projectChangeReceiver = new Intent();
            // Receivers registered for this action string are told that project data has changed.
            projectChangeReceiver.setAction("BROADCAST_PROJECT_CHANGE");
            context.sendBroadcast(projectChangeReceiver);
            Intent intent;
            // The image-edit and audio screens are not relaunched themselves; CaptureActivity is
            // started in their place, while every other screen restarts its own class.
            if (context instanceof CaptureEditImageActivity || context instanceof PlayAudioActivity || context instanceof RecordAudioActivity) {
                intent = new Intent(context, CaptureActivity.class);
            } else {
                intent = new Intent(context, context.getClass());
            }
            // The activity is finished and then restarted with CLEAR_TOP, and
            // overridePendingTransition(0, 0) suppresses the animation, so the screen reloads with
            // fresh schema data.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).finish();
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);

        }
    }
}
