/*
 * Runs the mail search schema web service in the background, then may finish a sync started
 * together with the doc-schema and mail-creation tasks. getObject must attach the progress dialog
 * and both companion tasks before execute; if either task is null, onPostExecute stops. The
 * wrap-up runs only when the dialog is still showing and both companions already report FINISHED.
 * It dismisses the dialog, stores the sync time, broadcasts a project change and may warn about
 * the project. It then finishes the activity and starts the screen chosen below.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.webservice.WSMailSearchSchema;

public class AsyncMailSearchSchema extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private boolean isProjectWarningActivated;
    private AsyncDocSchema asyncDocSchema;
    private AsyncMailCreationSchema asyncMailCreationSchema;

    public AsyncMailSearchSchema(Context context, boolean isProjectWarningActivated) {
        this.context = context;
        this.isProjectWarningActivated = isProjectWarningActivated;
    }

    /**
     * The dialog and tasks are stored as given; nothing here checks them for null.
     */
    public void getObject(ProgressDialog progressDialog, AsyncDocSchema asyncDocSchema, AsyncMailCreationSchema asyncMailCreationSchema) {
        this.progressDialog = progressDialog;
        this.asyncDocSchema = asyncDocSchema;
        this.asyncMailCreationSchema = asyncMailCreationSchema;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new WSMailSearchSchema(context).executeService();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (asyncDocSchema != null && asyncMailCreationSchema != null)
            checkedProgress();
    }

    private void checkedProgress() {
        // If either companion task is still running when this one completes, this block is skipped
        // here. The isShowing check stops it from running a second time after the dialog is
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing() &&
                asyncDocSchema.getStatus() == AsyncTask.Status.FINISHED &&
                asyncMailCreationSchema.getStatus() == AsyncTask.Status.FINISHED) {
            progressDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.alert_mail_doc_schema_update), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = ((SoldenorApp) context.getApplicationContext()).sharedPreferences.edit();
            // The timestamp is stored as epoch milliseconds in string form.
            editor.putString(context.getString(R.string.pref_last_sync_time), String.valueOf(System.currentTimeMillis()));
            editor.apply();
            Intent projectChangeReceiver = new Intent();
            projectChangeReceiver.setAction("BROADCAST_PROJECT_CHANGE");
            context.sendBroadcast(projectChangeReceiver);

            if (isProjectWarningActivated) { // Show project warning message to user
                Toast.makeText(context, context.getString(R.string.alert_login_project_warning_activated) + "\n" + context.getString(R.string.alert_login_contact_org_or_helpdesk), Toast.LENGTH_SHORT).show();
            }
            Intent intent;
            // When the screen was opened with a shared file, the shared file is copied onto the
            // new intent so the share survives the relaunch.
            if (((Activity) context).getIntent().hasExtra(context.getString(R.string.intent_shared_file_model))) {
                // A supersede screen that is not in upload mode returns to DocsActivity, and a
                // NewMailActivity that is not composing a new mail returns to MailActivity. Any
                // other screen restarts its own class.
                if ((context instanceof DocsSupersedeActivity) && !(((DocsSupersedeActivity) context).isDocUpload())) {
                    intent = new Intent(context, DocsActivity.class);
                } else if ((context instanceof NewMailActivity) && !(((NewMailActivity) context).isNewMail())) {
                    intent = new Intent(context, MailActivity.class);
                } else {
                    intent = new Intent(context, context.getClass());
                }
                // The cast to Parcelable selects the putExtra(String, Parcelable) overload for the
                // copied extra.
                intent.putExtra(context.getString(R.string.intent_shared_file_model), (Parcelable) ((Activity) context).getIntent().getParcelableExtra(context.getString(R.string.intent_shared_file_model)));
            } else if (context instanceof DocsSupersedeActivity) {
                intent = new Intent(context, DocsActivity.class);
            } else {
                intent = new Intent(context, context.getClass());
            }
            // The current activity is finished before the new intent starts, and
            // overridePendingTransition(0, 0) turns off the animation, so the reload looks like an
            // in-place refresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).finish();
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
