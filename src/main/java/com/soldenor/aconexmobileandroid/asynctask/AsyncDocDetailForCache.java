/*
 * Fills the offline document-detail cache in the background from a list of documents. It reads the
 * cache limit and project id from shared preferences, counts the rows already cached, then fetches
 * details one document at a time in list order. Each result is inserted into the database when the
 * network is reported available. The loop stops at the limit or at the end of the list, whichever
 * comes first; a limit of 0, the default when the preference is missing, fetches nothing.
 */
package com.soldenor.aconexmobileandroid.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DocsDetailModel;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.webservice.WSDocDetail;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.util.ArrayList;

public class AsyncDocDetailForCache extends AsyncTask<Void, Void, Void> {
    private ArrayList<DocsListModel> docListModels;
    private WSDocDetail wsDocDetail;
    private SoldenorApp soldenorApp;
    private Context mContext;

    public AsyncDocDetailForCache(Context mContext, final ArrayList<DocsListModel> docListModels) {
        this.mContext = mContext;
        this.docListModels = docListModels;
        soldenorApp = (SoldenorApp) this.mContext.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        int max_doc_stored_in_cache = soldenorApp.sharedPreferences.getInt(
                mContext.getString(R.string.pref_max_doc_stored_in_cache), 0);
        int i = 0;
        String projectId = soldenorApp.sharedPreferences.getString(
                mContext.getString(R.string.pref_project_id), null);
        // The cursor is used only for its row count and is closed right after.
        Cursor cursor = soldenorApp.getDatabase().getDocumentDetail(projectId,0);

        // With some rows cached but fewer than the maximum, fetching starts at the cached count.
        // With max 10 and 4 cached it starts at item 4 and stops after 9 or at the end of the
        // list.
        if (cursor != null && cursor.getCount() != 0
                && cursor.getCount() < max_doc_stored_in_cache) {
            i = cursor.getCount();
            Log.v("Count Size", "" + i);
        }
        if (cursor != null) {
            cursor.close();
        }
        // When the cache is empty, or already at or above the limit, i stays 0 and fetching starts
        // from the first document. With max 10 and 12 cached, it fetches items 0 to 9 again.
        while (i < max_doc_stored_in_cache && docListModels.size() > i) {
            DocsListModel docListModel = docListModels.get(i);
            String docId = docListModel.getDocumentId();
            wsDocDetail = new WSDocDetail(mContext);
            // The request runs synchronously on this background thread. insertCacheData reads its
            // result back from the wsDocDetail field, so that field must be assigned first.
            wsDocDetail.executeService(docId);
            // Connectivity is checked after the request. When offline, the item is skipped but the
            // index still advances, so it is not retried in this run.
            boolean isConnected = WebService.isNetworkAvailable(mContext);
            if (isConnected) {
                insertCacheData();
            }
            i++;
        }

        return null;
    }

    private void insertCacheData() {
        DocsDetailModel detailModel = wsDocDetail.getDocsDetailModel();
        // Only the text "true", in any letter case, marks the document confidential; a null value
        // throws NullPointerException here.
        boolean documentIdConfidential = detailModel.getConfidential().equalsIgnoreCase("true");
        soldenorApp.getDatabase().insertDocumentDetail(
                soldenorApp.sharedPreferences.getString(
                        mContext.getString(R.string.pref_project_id), ""),
                detailModel.getDocId(), detailModel.getDocumentNumber(),
                detailModel.getTitle(), detailModel.getDocumentStatus(),
                detailModel.getAuthor(), detailModel.getDateCreated(),
                detailModel.getRevision(), detailModel.getDiscipline(),
                detailModel.getFileName(), detailModel.getResponse(), 0, documentIdConfidential);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Logs on completion whether or not any rows were actually inserted.
        Log.e("Cache Data Detail", "Cache Data Inserted Successfully");
    }
}
