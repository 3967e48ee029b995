package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;

/**
 * Tells the server that the user has read the mail.
 */
public class WSMailMarkRead {

    private Context context;
    private SoldenorApp soldenorApp;

    public WSMailMarkRead(Context context) {
        this.context = context;
        this.soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * @param mailId - Mail ID (not the mail number).
     * @return the raw response, null if none came back.
     */
    public String executeService(String mailId) {
        String url = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) +
                context.getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") +
                context.getString(R.string.api_mail) + "/" + mailId + context.getString(R.string.api_mail_mark_read);
        return new WebService(context).webservicePost(url, WSConstants.API_VERSION_2);
    }
}
