/*
 * Event log screen for one document. onCreate reads the document id, number and title from the
 * launching intent, fills the header, and starts AsyncEventLog with the id. The task shows a
 * progress dialog, calls WSEventLog off the main thread, and then inflates one table row per
 * returned map into llEventLog. getSearchFormatedDate is a standalone helper that reformats a
 * short day-month-year string into a timestamp pattern.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WSEventLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class EventLogActivity extends BaseActivity {

    private LinearLayout llEventLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventlog_activity);

        TextView tvDocNo = (TextView) findViewById(R.id.eventlog_activity_tv_doc_no);
        TextView tvDocTitle = (TextView) findViewById(R.id.eventlog_activity_tv_doc_title);
        llEventLog = (LinearLayout) findViewById(R.id.eventlog_activity_ll_tblw_ro_data);

        // With no extras, the header stays empty and no request is made. The extra keys come from
        // string resources, so the launching code must use the same resource strings.
        if (getIntent().getExtras() != null) {
            String docId = getIntent().getStringExtra(getString(R.string.intent_event_log_doc_id));
            String docNo = getIntent().getStringExtra(getString(R.string.intent_event_log_doc_no));
            String docTitle = getIntent().getStringExtra(getString(R.string.intent_event_log_doc_title));

            tvDocNo.setText(docNo);
            tvDocTitle.setText(docTitle);
            new AsyncEventLog().execute(docId);
        }
    }

    /**
     * Parses day-month-two-digit-year text and rewrites it as year-month-day at midnight with zero
     * seconds and milliseconds. The trailing Z is a literal, so the time is formatted in the
     * device's default zone, not converted. Unparseable input is logged and yields an empty
     * string.
     */
    public static String getSearchFormatedDate(String searchDate) {
        SimpleDateFormat parseFormat = new SimpleDateFormat("dd-MM-yy");
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date;
        try {
            date = parseFormat.parse(searchDate);
            String formattedDate = apiFormat.format(date);
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private class AsyncEventLog extends AsyncTask<String, Void, Void> {

        /**
         * Created on the background thread and read on the main thread in onPostExecute, which
         * runs only after doInBackground has returned.
         */
        WSEventLog wsEventLog;
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(EventLogActivity.this);
            mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            wsEventLog = new WSEventLog(EventLogActivity.this);
            // The first parameter is the document id passed from onCreate; further parameters are
            // ignored.
            wsEventLog.executeService(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any rows are built, whether or not the service
            // returned data. An empty list leaves llEventLog unchanged.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }

            if (wsEventLog.getEventLogDetail().size() > 0) {
                ArrayList<Map<String, String>> eventLogList = wsEventLog.getEventLogDetail();
                llEventLog.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams llDiraWithMargn = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The -2 top margin pulls each row two pixels up over the row above it.
                llDiraWithMargn.setMargins(0, -2, 0, 0);

                for (int iCountLoop = 0; iCountLoop < eventLogList.size(); iCountLoop++) {

                    Map<String, String> mapEventLog = eventLogList.get(iCountLoop);

                    // Rows are inflated with a null parent, so the root layout params from the row
                    // XML are not applied. Row 0 receives the container's defaults from addView,
                    // and later rows get the margin params above.
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.row_eventlog_table_raw, null);
                    if(iCountLoop!=0){
                        view.setLayoutParams(llDiraWithMargn);
                    }
                    TextView tv_type = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_type);
                    TextView tv_event = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_event);
                    TextView tv_date = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_date);
                    TextView tv_time = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_time);
                    TextView tv_auth = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_user);
                    TextView tv_organization_name = (TextView) view.findViewById(R.id.row_eventlog_table_raw_tv_organization_name);

                    // Each map is read by fixed keys. A missing key yields null, which shows as
                    // empty text.
                    tv_type.setText(mapEventLog.get("CDEventLog"));
                    tv_event.setText(mapEventLog.get("Event"));
                    tv_auth.setText(mapEventLog.get("User"));
                    tv_organization_name.setText(mapEventLog.get("Organization"));

                    // Formatted value holds date and time separated by "_"
                    String date_time[] = Utils.getFormatedDate(mapEventLog.get("EventTime"),getString(R.string.eventlog_date_format)).split("_");

                    // The formatted value must contain "_", or reading the second element fails.
                    tv_date.setText(date_time[0]);
                    tv_time.setText(date_time[1]);

                    // Each row is tagged with its position in the returned list.
                    view.setTag(iCountLoop);
                    llEventLog.addView(view);
                }




            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class's onCreateOptionsMenu is not called here, so none of the items it would
        // add appear on this screen.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Reverses the transition with the same left_in/right_out pair the other screens use when
        // flipping back.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

}
