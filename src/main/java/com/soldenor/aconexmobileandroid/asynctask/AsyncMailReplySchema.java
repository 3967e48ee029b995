/*
 * Fetches reply schemas for cached mails in the background, handling at most a cap read from
 * shared preferences and skipping any mail that the local database already reports as having one.
 * doInBackground walks the list from the front, running one web-service call per missing mail, and
 * onPostExecute only logs when the loop ends.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.webservice.WSMailReplySchema;

import java.util.ArrayList;

public class AsyncMailReplySchema extends AsyncTask<Void, Void, Void> {

    private WSMailReplySchema wsMailReplySchema;
    private Context context;
    private ArrayList<TaskListMailModel> mailListModel;
    private SoldenorApp soldenorApp;

    public AsyncMailReplySchema(Context context, ArrayList<TaskListMailModel> mailListModel) {
        this.mailListModel = mailListModel;
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The cap defaults to 0 when the preference is unset, so no mail is requested; with a cap
        // of 5 and a list of 3 mails, the size check below ends the loop after index 2.
        int maxMail = soldenorApp.sharedPreferences.getInt(context.getString(R.string.pref_max_mail_stored_in_cache), 0);
        for (int i = 0; i < maxMail; i++) {
            if (mailListModel.size() <= i)
                break;
            String mailId = mailListModel.get(i).getMailId();
            // A fresh service object is built for each missing mail, and mails already reported
            // available cost no network call.
            if (!soldenorApp.getDatabase().isReplySchemaAvailable(mailId)) {
                wsMailReplySchema = new WSMailReplySchema(context);
                wsMailReplySchema.executeService(mailId);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e("Cache Data Detail", "Mail Reply Cache Data Inserted Successfully");
    }
}
