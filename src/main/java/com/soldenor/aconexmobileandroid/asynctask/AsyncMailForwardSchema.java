/*
 * Fetches forward schemas in the background for the mails at the head of a list, up to the mail
 * cache limit from shared preferences. Any mail whose forward schema the database already reports
 * as available is skipped. Each fetch runs synchronously on the background thread.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.webservice.WSMailForwardSchema;

import java.util.ArrayList;

public class AsyncMailForwardSchema extends AsyncTask<Void, Void, Void> {

    private ArrayList<TaskListMailModel> mailListModel;
    private WSMailForwardSchema wsMailForwardSchema;
    private SoldenorApp soldenorApp;
    private Context context;

    public AsyncMailForwardSchema(Context context, final ArrayList<TaskListMailModel> mailListModel) {
        this.mailListModel = mailListModel;
        this.context = context;
        soldenorApp = (SoldenorApp) this.context.getApplicationContext();

    }

    @Override
    protected Void doInBackground(Void... params) {
        int i = 0;
        int max_mail_stored_in_cache = soldenorApp.sharedPreferences.getInt(
                context.getString(R.string.pref_max_mail_stored_in_cache), 0);
        // With a limit of 5 and a list of 3, only items 0 to 2 are checked; a limit of 0 checks
        // none.
        while (i < max_mail_stored_in_cache && mailListModel.size() > i) {
            String mailId = mailListModel.get(i).getMailId();
            // Checked per mail id, so a partly filled cache only triggers requests for the missing
            // mails.
            boolean isAvailable = soldenorApp.getDatabase().isForwardSchemaAvailable(mailId);
            if(!isAvailable) {
                wsMailForwardSchema = new WSMailForwardSchema(context);
                wsMailForwardSchema.executeService(mailId);
            }
            i++;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Logs once the loop ends, whether or not any request was made.
        Log.e("Cache Data Detail", "Mail Forward Cache Data Inserted Successfully");
    }
}
