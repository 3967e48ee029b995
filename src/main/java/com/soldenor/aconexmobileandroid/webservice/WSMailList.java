package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.Const;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches a page of a mailbox. The list is created once and each call appends to it, so the
 * adapter bound to it shows every page. Paging values are kept as received.
 */
public class WSMailList {

    public ArrayList<TaskListMailModel> taskListMailModelArrayList;
    public String totalPage;
    public String currentPageNo;
    public String totalMails;
    public boolean isError = false;
    public String errorDesc;
    private Context context;
    private SoldenorApp soldenorApp;

    public WSMailList(Context context) {
        taskListMailModelArrayList = new ArrayList<>();
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * @param mailboxTypeId - Const.MAIL_INBOX, MAIL_SENT or MAIL_WEB_DRAFT.
     * @param pageNumber    - "" for the first page.
     * @param searchQuery   - already URL-encoded.
     */
    public String executeService(int mailboxTypeId, String pageNumber, String searchQuery) {
        isError = false;
        errorDesc = null;
        String mailBox = mailboxTypeId == Const.MAIL_SENT ? "sentbox" : mailboxTypeId == Const.MAIL_WEB_DRAFT ? "draftbox" : "inbox";
        String url = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "projects/" + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + context.getString(R.string.api_mail) + "?mail_box=" + mailBox + "&search_query=" + searchQuery
                + context.getString(R.string.api_mail_list_page_number) + pageNumber;

        String response = new WSMail(context).executeService(url);
        if (response == null) {
            return context.getString(R.string.alert_request_fail);
        }
        // The Mail entries are read by the task list's parser, which appends to the list it holds.
        final ArrayList<TaskListMailModel> newMails = new ArrayList<>();
        WSTasksType wsTasksType = new WSTasksType(context);
        wsTasksType.taskListMailModelArrayList = newMails;
        String result = xmlParsingMailList(response, newMails, wsTasksType.xmlParsingTasksMailList(response));
        // The list backs a ListView adapter, so it grows on the UI thread, just before the
        // caller's onPostExecute notifies the adapter.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                taskListMailModelArrayList.addAll(newMails);
            }
        });
        return result;
    }

    /**
     * Reads what the task list's parser skips: the paging attributes of the root, ErrorDescription
     * and each mail's ConfidentialFlag ("1" = confidential).
     */
    private String xmlParsingMailList(String xmlString, ArrayList<TaskListMailModel> newMails, String result) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int mailIndex = -1;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == 1) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("TotalResults")) {
                                totalMails = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("CurrentPage")) {
                                currentPageNo = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("TotalPages")) {
                                totalPage = parser.getAttributeValue(i);
                            }
                        }
                    }
                    if (parser.getName().equals("ErrorDescription")) {
                        isError = true;
                        errorDesc = parser.nextText();
                    } else if (parser.getName().equals("Mail")) {
                        mailIndex++;
                    } else if (parser.getName().equals("ConfidentialFlag") && mailIndex >= 0 && mailIndex < newMails.size()) {
                        newMails.get(mailIndex).setConfidential(parser.nextText().equals("1"));
                    }
                }
                eventType = parser.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }
}
