/*
 * Refreshes the mail creation schema in the background as one of three sync tasks, next to the
 * document schema and mail search schema tasks. getObject gives it the shared progress dialog and
 * both sibling tasks. When its work ends, it checks whether the dialog is still up and both
 * siblings are FINISHED. Only then does it dismiss the dialog, save the sync time, broadcast a
 * project change and restart the hosting activity, a sequence the document schema task repeats
 * line for line. Without getObject the siblings remain null and nothing further happens.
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
import com.soldenor.aconexmobileandroid.webservice.WSMailCreationSchema;

public class AsyncMailCreationSchema extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean isProjectWarningActivated;
    private ProgressDialog progressDialog;
    private AsyncDocSchema asyncDocSchema;
    private AsyncMailSearchSchema asyncMailSearchSchema;
    public AsyncMailCreationSchema(Context context, boolean isProjectWarningActivated) {
        this.context = context;
        this.isProjectWarningActivated = isProjectWarningActivated;
    }

    /**
     * Must be called before this task completes; the stored references are read once in
     * onPostExecute.
     */
    public void getObject(ProgressDialog progressDialog, AsyncDocSchema asyncDocSchema, AsyncMailSearchSchema asyncMailSearchSchema) {
        this.progressDialog = progressDialog;
        this.asyncDocSchema = asyncDocSchema;
        this.asyncMailSearchSchema = asyncMailSearchSchema;
    }

    @Override
    protected Void doInBackground(Void... params) {
        WSMailCreationSchema wsMailCreationSchema = new WSMailCreationSchema(context);
        // The call blocks this background thread until the service returns; no result is read
        // here.
        wsMailCreationSchema.executeService();
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Requires both sibling tasks, otherwise the final step is skipped.
        if(asyncDocSchema != null) {
            if(asyncMailSearchSchema != null) {
                checkedProgress();
            }
        }
    }

    /**
     * Returns without acting unless the dialog exists, is still showing and both siblings have
     * finished, which keeps the restart from running twice.
     */
    private void checkedProgress() {
        if(progressDialog != null) {
            if(progressDialog.isShowing()) {
                if(asyncDocSchema.getStatus() == Status.FINISHED) {
                    if(asyncMailSearchSchema.getStatus() == Status.FINISHED) {
                        progressDialog.dismiss();
                        Toast.makeText(context,context.getString(R.string.alert_mail_doc_schema_update),Toast.LENGTH_SHORT).show();
                        SharedPreferences sharedPreferences = ((SoldenorApp) context.getApplicationContext()).sharedPreferences;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        // The sync time is saved as a string of epoch milliseconds.
                        prefEditor.putString(context.getString(R.string.pref_last_sync_time), String.valueOf(System.currentTimeMillis()));
                        prefEditor.apply();
                        //Broadcast Intent for reception
                        Intent intent = new Intent();
                        intent.setAction("BROADCAST_PROJECT_CHANGE");
                        // Reaches receivers registered for the custom "BROADCAST_PROJECT_CHANGE"
                        // action.
                        context.sendBroadcast(intent);

                        if(isProjectWarningActivated) {
                            // Shown only when the caller passed true, as a second toast after the
                            // update notice.
                            Toast.makeText(context,context.getString(R.string.alert_login_project_warning_activated)+"\n"+context.getString(R.string.alert_login_contact_org_or_helpdesk),Toast.LENGTH_SHORT).show();
                        }

                        Intent intentFinish;

                        // Treats the context as an Activity, so a non-Activity context fails with
                        // ClassCastException.
                        if(((Activity) context).getIntent().hasExtra(context.getString(R.string.intent_shared_file_model))) {
                            // for shared files
                            if(context instanceof DocsSupersedeActivity && !((DocsSupersedeActivity) context).isDocUpload()) {
                                //switching upload docs from other activities
                                intentFinish = new Intent(context, DocsActivity.class);
                            }else if(context instanceof NewMailActivity && !((NewMailActivity) context).isNewMail()) {
                                //switching upload mail from other activities
                                intentFinish = new Intent(context, MailActivity.class);
                            } else {
                                // Any other screen restarts as its own class.
                                intentFinish = new Intent(context, context.getClass());
                            }
                            // Passes the shared file on so the new screen can resume the
                            // share.
                            intentFinish.putExtra(context.getString(R.string.intent_shared_file_model), (Parcelable) ((Activity) context).getIntent().getParcelableExtra(context.getString(R.string.intent_shared_file_model)));

                        } else {
                            //for normal scenario
                            if(context instanceof DocsSupersedeActivity) {
                                // A supersede screen without a shared file returns to the
                                // documents screen.
                                intentFinish = new Intent(context, DocsActivity.class);
                            } else {
                                intentFinish = new Intent(context, context.getClass());
                            }
                        }

                        // CLEAR_TOP drops anything above an existing instance of the target. The
                        // zero transition after startActivity hides the finish-and-restart
                        // animation.
                        intentFinish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).finish();
                        context.startActivity(intentFinish);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }
}
