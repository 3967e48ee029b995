/*
 * Fills the offline mail-detail cache in the background from a mail list. It reads the limit and
 * project id from preferences and uses the count of cached mail rows as the start index. It then
 * fetches each mail's detail in list order and inserts the first detail model returned, tagged
 * with the given mailbox type, while the network is reported available. It stops at the limit or
 * the end of the list; a missing limit defaults to 0 and fetches nothing.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.webservice.WSMailDetail;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.util.ArrayList;

public class AsyncMailDetailForCache extends AsyncTask<Void, Void, Void> {
    private ArrayList<TaskListMailModel> mailListModel;
    private WSMailDetail wsMailDetail;
    private SoldenorApp soldenorApp;
    /**
     * Stored unchanged with every inserted row; callers define what its values mean.
     */
    private int mail_box_type = 0;
    private Context mContext;

    public AsyncMailDetailForCache(Context mContext,final ArrayList<TaskListMailModel> mailListModel,int mail_box_type) {
        this.mailListModel = mailListModel;
        this.mContext = mContext;
        this.mail_box_type = mail_box_type;
        soldenorApp = (SoldenorApp) this.mContext.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int max_mail_stored_in_cache = soldenorApp.sharedPreferences.getInt(
                mContext.getString(R.string.pref_max_mail_stored_in_cache), 0);
        int i = 0;
        String projectId = soldenorApp.sharedPreferences.getString(
                mContext.getString(R.string.pref_project_id), null);
        Cursor cursor;
        cursor = soldenorApp.getDatabase().getMailDetail(projectId, 0);
        // With a partial cache, the start index is the cached count. With max 20 and 5 cached,
        // fetching covers items 5 to 19.
        if (cursor != null && cursor.getCount() != 0
                && cursor.getCount() < max_mail_stored_in_cache) {
            i = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        // With an empty cache, or one at or above the limit, i is 0 and fetching restarts at the
        // first mail. With max 20 and 25 cached, it covers items 0 to 19.
        while (i < max_mail_stored_in_cache && mailListModel.size() > i) {
            String mailId = mailListModel.get(i).getMailId();
            wsMailDetail = new WSMailDetail(mContext);
            // The request runs synchronously, and insertCacheData reads the result through the
            // wsMailDetail field set just above.
            wsMailDetail.executeService(mailId);

            // Offline items are skipped without retry; the index moves on regardless.
            boolean isConnected = WebService.isNetworkAvailable(mContext);
            if (isConnected) {
                insertCacheData();
            }
            i++;
        }

        return null;
    }

    private void insertCacheData(){
        // A null or empty result list inserts nothing, and only the first model is cached.
        ArrayList<MailDetailModel> mailDetailModelList = wsMailDetail.detailModelsList;
        if(mailDetailModelList != null && mailDetailModelList.size() > 0) {
            MailDetailModel detailModel = mailDetailModelList.get(0);
            String toUserName = null;
            String toOrganizationName = null;
            String attachmentAvail;
            // Recipient fields come from the first To entry only; with no recipients, both stay
            // null.
            if (detailModel.getToUserList().size() > 0) {
                String name = detailModel.getToUserList().get(0).get(
                        "Name");
                // Keeps the text before the first "(", so "Name (Org)" becomes "Name " with its
                // trailing space; a name without "(" is kept whole.
                int parenIndex = name.indexOf("(");
                toUserName = parenIndex >= 0 ? name.substring(0, parenIndex) : name;
                toOrganizationName = detailModel.getToUserList()
                        .get(0).get("OrganizationName");
            }
            // The flag is "1" if there is any local file or registered document attachment,
            // otherwise "0".
            if (detailModel.getLocalFileAttachment().size() > 0
                    || detailModel
                    .getRegisteredDocumentAttachment()
                    .size() > 0) {
                attachmentAvail = "1";
            } else {
                attachmentAvail = "0";
            }

            soldenorApp.getDatabase().insertMailDetail(
                    soldenorApp.sharedPreferences.getString(
                            mContext.getString(R.string.pref_project_id), ""),
                    detailModel.getMailNo(), detailModel.getMailId(), detailModel.getMailSubject(),
                    detailModel.getMailType(), detailModel.getMailSentDate(),
                    detailModel.getMailStatus(), toUserName,
                    toOrganizationName, detailModel.getMailFrom(),
                    detailModel.getMailFromOrganizationName(),
                    detailModel.getResponse(),0, attachmentAvail, mail_box_type,
                    detailModel.isConfidential());
        }
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Logs on completion even when nothing was inserted.
        Log.e("Cache Data Detail", "Cache Data Inserted Successfully");
    }
}
