/*
 * Refreshes the document register schema in the background as one of three sync tasks, alongside
 * the mail creation and mail search schema tasks. Through getObject it receives the shared
 * progress dialog and its two sibling tasks. When it ends, it finishes the sync only if the dialog
 * is still showing and both siblings report FINISHED. Finishing means dismissing the dialog,
 * storing the sync time, broadcasting a project change and restarting the hosting activity. If
 * getObject was never called, the siblings stay null and onPostExecute does nothing.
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
import com.soldenor.aconexmobileandroid.webservice.WSRegisterSchema;

public class AsyncDocSchema extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean isProjectWarningActivated;
    private ProgressDialog progressDialog;
    private AsyncMailCreationSchema asyncMailCreationSchema;
    private AsyncMailSearchSchema asyncMailSearchSchema;
    public AsyncDocSchema(Context context, boolean isProjectWarningActivated) {
        this.context = context;
        this.isProjectWarningActivated = isProjectWarningActivated;
    }

    /**
     * Call this before the task finishes, because onPostExecute reads these fields only once.
     */
    public void getObject(ProgressDialog progressDialog, AsyncMailCreationSchema asyncMailCreationSchema, AsyncMailSearchSchema asyncMailSearchSchema) {
        this.progressDialog = progressDialog;
        this.asyncMailCreationSchema = asyncMailCreationSchema;
        this.asyncMailSearchSchema = asyncMailSearchSchema;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs synchronously on the background thread; nothing from the service is read back here.
        WSRegisterSchema wsRegisterSchema = new WSRegisterSchema(context);
        wsRegisterSchema.executeService();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Both siblings must have been set, or the completion check is skipped entirely.
        if(asyncMailCreationSchema != null) {
            if(asyncMailSearchSchema != null) {
                checkedProgress();
            }
        }
    }

    /**
     * The dialog doubles as a guard. If it is null or already gone, nothing happens, so a finished
     * sync is not repeated.
     */
    private void checkedProgress() {
       if(progressDialog != null) {
           if(progressDialog.isShowing()) {
               if(asyncMailCreationSchema.getStatus() == Status.FINISHED) {
                   if(asyncMailSearchSchema.getStatus() == Status.FINISHED) {
                       progressDialog.dismiss();
                       Toast.makeText(context,context.getString(R.string.alert_mail_doc_schema_update),Toast.LENGTH_SHORT).show();
                       SharedPreferences sharedPreferences = ((SoldenorApp) context.getApplicationContext()).sharedPreferences;
                       SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                       // Stores the time as epoch milliseconds in string form, not as a long.
                       prefEditor.putString(context.getString(R.string.pref_last_sync_time), String.valueOf(System.currentTimeMillis()));
                       prefEditor.apply();
                       //Broadcast Intent for reception
                       Intent intent = new Intent();
                       intent.setAction("BROADCAST_PROJECT_CHANGE");
                       // Sent to any receiver registered for the "BROADCAST_PROJECT_CHANGE"
                       // action.
                       context.sendBroadcast(intent);

                       if(isProjectWarningActivated) {
                           Toast.makeText(context,context.getString(R.string.alert_login_project_warning_activated)+"\n"+context.getString(R.string.alert_login_contact_org_or_helpdesk),Toast.LENGTH_SHORT).show();
                       }

                       Intent intentFinish;

                       // The context is cast to Activity, so this task must be created with an
                       // Activity context or a ClassCastException follows.
                       if(((Activity) context).getIntent().hasExtra(context.getString(R.string.intent_shared_file_model))) {
                           // for shared files
                           if(context instanceof DocsSupersedeActivity && !((DocsSupersedeActivity) context).isDocUpload()) {
                               //switching upload docs from other activities
                               intentFinish = new Intent(context, DocsActivity.class);
                           }else if(context instanceof NewMailActivity && !((NewMailActivity) context).isNewMail()) {
                               //switching upload mail from other activities
                               intentFinish = new Intent(context, MailActivity.class);
                           } else {
                               // For any other screen, or once the upload has started, the same
                               // activity class is started again.
                               intentFinish = new Intent(context, context.getClass());
                           }
                           // Carries the shared file over to the restarted screen.
                           intentFinish.putExtra(context.getString(R.string.intent_shared_file_model), (Parcelable) ((Activity) context).getIntent().getParcelableExtra(context.getString(R.string.intent_shared_file_model)));

                       } else {
                           //for normal scenario
                           if(context instanceof DocsSupersedeActivity) {
                               // Outside a share, a supersede screen goes back to the documents
                               // screen instead of restarting itself.
                               intentFinish = new Intent(context, DocsActivity.class);
                           } else {
                               intentFinish = new Intent(context, context.getClass());
                           }
                       }
                       // CLEAR_TOP clears any activities above an existing instance of the target.
                       // Finishing first and passing 0, 0 to overridePendingTransition makes the
                       // restart appear without animation.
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
