/*
 * Loads every mail of a thread. executeService requests the thread view for one mail id and passes
 * the response to xmlParsingMailDetail. That method collects the first attribute of each element
 * whose name ends with "Mail", then calls WSMailDetail.executeService for each collected id in
 * document order, one after another on the calling thread.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Webservice call for mail thread view
 */
public class WSMailViewThread {
    private Context context;
    private SoldenorApp soldenorApp;

    /**
     * One WSMailDetail instance, created in the constructor, serves every id of every thread
     * loaded through this object.
     */
    public WSMailDetail wsMailDetail;
    /**
     * Replaced with a new list at each parse and left holding that parse's ids, so callers can
     * read it after the call.
     */
    public ArrayList<String> mailIdList;


    public WSMailViewThread(Context context1) {
        this.context = context1;
        soldenorApp = ((SoldenorApp)context.getApplicationContext());
        wsMailDetail = new WSMailDetail(context);
    }

    /**
     * This method is used to parse the xml response for mail thread and load each mail detail
     * @param responseXml
     * @return string
     */
    public String xmlParsingMailDetail(String responseXml) {
        try {
            mailIdList = new ArrayList<>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(responseXml));

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // Any element whose name ends in "Mail", including one named just "Mail",
                    // contributes its first attribute as an id.
                    if (xpp.getName().endsWith("Mail")) {
                        mailIdList.add(xpp.getAttributeValue(0));
                    }

                }
                eventType = xpp.next();
            }
            // Details are fetched only after the whole thread response has parsed, so a malformed
            // response loads no mail at all.
            for(int i = 0; i< mailIdList.size(); i++){
                wsMailDetail.executeService(mailIdList.get(i));
            }

            System.out.println("End document");

            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * This method is used to access the mail thread api
     */
    public void executeService(String mailId) {
        String finalUrl = context.getString(R.string.base_url,
                soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") + context.getString(R.string.api_mail) + "/"+mailId+context.getString(R.string.api_mail_detail_view_thread);
        WebService webService = new WebService(context);
        String responseXml1 = webService.webserviceGet(finalUrl, 1002, true);
        // The response is parsed without a null check; a null response makes the StringReader
        // constructor throw, which the parse method catches, leaving mailIdList empty.
        xmlParsingMailDetail(responseXml1);
    }
}
