/*
 * Offers a choice between syncing project schema data and cancelling. On sync the dialog closes;
 * if the network is up, it shows a progress dialog that swallows key presses and starts three
 * schema tasks in parallel on the shared thread pool. Each task gets the same progress dialog and
 * references to the other two before it starts. Each also gets a flag derived from the saved
 * project's stored status. When offline, only a no-connection alert is shown.
 */
package com.soldenor.aconexmobileandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.asynctask.AsyncDocSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailCreationSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailSearchSchema;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.internal.HeapInternal;

public class SynchronizationDialog extends Dialog implements Button.OnClickListener {

    private Context mContext;

    public SynchronizationDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_dialog);

        setTitle(mContext.getString(R.string.sync_dialog_title));

        Button btnSyncProjectData = (Button) findViewById(R.id.sync_dialog_btn_sync_project_data);
        Button btnCancel = (Button) findViewById(R.id.sync_dialog_btn_cancel);

        btnSyncProjectData.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        HeapInternal.capture_android_view_View_OnClickListener_onClick(v);

        switch (v.getId()) {
            case R.id.sync_dialog_btn_sync_project_data:
                // The dialog is dismissed before the network check, so both the sync path and the
                // offline alert run with it already closed; mContext stays usable afterwards.
                dismiss();
                if (WebService.isNetworkAvailable(mContext)) {
                    final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                            mContext.getString(R.string.progress_dialog_wait));

                    // Returning true consumes every key event, so back cannot cancel the progress
                    // dialog. A back press only shows a toast saying the process cannot be
                    // cancelled.
                    progressDialog.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    Toast.makeText(mContext, mContext.getString(R.string.alert_can_not_cancel_the_process), Toast.LENGTH_LONG).show();
                                }
                            }
                            return true;
                        }
                    });

                    SoldenorApp soldenorApp = (SoldenorApp) mContext.getApplicationContext();
                    // Uses an empty project id when none is saved.
                    String projectStatus = soldenorApp.getDatabase().getProjectStatus(
                            soldenorApp.sharedPreferences.getString(mContext.getString(R.string.pref_project_id), ""));

                    // True only when the status is non-empty and equals the warning-activated
                    // string resource; an empty or null status gives false.
                    boolean projectWarningActivated = !TextUtils.isEmpty(projectStatus) && projectStatus.equals(mContext.getString(R.string.project_warning_activated));

                    AsyncDocSchema asyncDocSchema = new AsyncDocSchema(mContext, projectWarningActivated);
                    AsyncMailCreationSchema asyncMailCreationSchema = new AsyncMailCreationSchema(mContext, projectWarningActivated);
                    AsyncMailSearchSchema asyncMailSearchSchema = new AsyncMailSearchSchema(mContext, projectWarningActivated);

                    // Each getObject call comes before the matching execute, so every task holds
                    // the progress dialog and its two peers before its background work begins.
                    // THREAD_POOL_EXECUTOR lets the three tasks run at the same time instead of
                    // one after another.
                    asyncMailCreationSchema.getObject(progressDialog, asyncDocSchema, asyncMailSearchSchema);
                    asyncMailCreationSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    asyncMailSearchSchema.getObject(progressDialog, asyncDocSchema, asyncMailCreationSchema);
                    asyncMailSearchSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    asyncDocSchema.getObject(progressDialog, asyncMailCreationSchema, asyncMailSearchSchema);
                    asyncDocSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Utils.displayDialog(mContext.getString(R.string.app_name), mContext.getString(R.string.alert_no_internet_connection), mContext);
                }
                break;

            case R.id.sync_dialog_btn_cancel:
                dismiss();
                break;
        }
    }

}
