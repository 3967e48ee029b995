/*
 * Fetches the event log for one registerId with an HTTP GET and turns each CDEventLog element of
 * the XML reply into a map from field name to text. executeService builds the URL from shared
 * preferences and registerId, then parses the response. The parser's status string is discarded,
 * so callers learn the outcome only through getEventLogDetail.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSEventLog {

    private Map<String, String> eventMap;
    /**
     * Null until the first executeService call. Each parse replaces it with a new list rather than
     * clearing the old one, so a list returned earlier is left unchanged.
     */
    private ArrayList<Map<String, String>> eventLogList;
    private SoldenorApp soldenorApp;
    private Context context;

    public WSEventLog(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Returns the list from the latest parse itself, not a copy.
     */
    public ArrayList<Map<String, String>> getEventLogDetail() {
        return eventLogList;
    }

    /**
     * A map is created at each CDEventLog start tag and added to the list at its end tag, and the
     * child elements between fill it. Keys are element names such as Event, EventTime and User.
     * Any exception returns the alert_request_fail string and keeps the maps added before it.
     */
    private String xmlParsingEventLog(String response) {
        try {
            eventLogList = new ArrayList<>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(response));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // The map must exist before the next check stores the element's first
                    // attribute in it under the key CDEventLog.
                    if (parser.getName().equals("CDEventLog")) {
                        eventMap = new HashMap<>();
                    }

                    if (parser.getName().equals("CDEventLog")) {
                        eventMap.put("CDEventLog", parser.getAttributeValue(0));
                    }

                    if (parser.getName().equals("Event")) {
                        eventMap.put("Event", parser.nextText());
                    }

                    if (parser.getName().equals("EventTime")) {
                        eventMap.put("EventTime", parser.nextText());
                    }

                    if (parser.getName().equals("Organization")) {
                        eventMap.put("Organization", parser.nextText());
                    }

                    if (parser.getName().equals("Revision")) {
                        eventMap.put("Revision", parser.nextText());
                    }

                    if (parser.getName().equals("User")) {
                        eventMap.put("User", parser.nextText());
                    }

                    if (parser.getName().equals("VersionNumber")) {
                        eventMap.put("VersionNumber", parser.nextText());
                    }


                } else if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("CDEventLog")) {
                        eventLogList.add(eventMap);
                    }

                }
                eventType = parser.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    public void executeService(String registerId) {

        // registerId sits between the register path and the event-log path resources; the location
        // and project id come from the saved preferences.
        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_projects)
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + context.getString(R.string.api_register)
                + registerId
                + context.getString(R.string.api_doc_view_event_log);

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);
        xmlParsingEventLog(response);

    }
}
