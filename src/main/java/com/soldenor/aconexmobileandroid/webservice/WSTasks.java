/*
 * Fetches task counts for the current project and rebuilds the local task table from the types
 * that belong to the Mail and Register features. executeService requests the XML and returns the
 * status from xmlParsingTask. That method inserts one row per Type element when it closes, using
 * the id and name of the enclosing Feature. An ErrorDescription does not stop parsing; it is
 * exposed through the public isError and errorDesc fields, so callers must check them as well as
 * the returned success text.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSTasks {

    private Context context;
    private SoldenorApp soldenorApp;
    /**
     * Set when any ErrorDescription is seen and not reset by this class, so an instance reused
     * after an error keeps reporting it.
     */
    public boolean isError = false;
    public String errorDesc;

    public WSTasks(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }
// Parsing XML data for Task List
    public String xmlParsingTask(String XMLFile) {

        try {
            // The stored counts are replaced only by a response that holds no error. A failed
            // request or a malformed response throws here and keeps them.
            if (WebService.findErrorDescription(XMLFile) == null) {
                soldenorApp.getDatabase().deleteTask();
            }

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(XMLFile));

            int eventType = parser.getEventType();
            String featureId = null, featureName = null, typeId = null, typeName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("ErrorDescription")) {
                        isError = true;
                        errorDesc = parser.nextText();
                    }
                    if (parser.getName().equals("Feature")) {
                        // Id and name are taken by attribute position, first and second, on both
                        // Feature and Type.
                        featureId = parser.getAttributeValue(0);
                        featureName = parser.getAttributeValue(1);

                    }
                    if (parser.getName().equals("Type")) {

                        typeId = parser.getAttributeValue(0);
                        typeName = parser.getAttributeValue(1);
                    }
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("Feature")) {
                        featureName = null;
                    }
                    // Only types under the Mail or Register feature are stored; e.g. Feature 7
                    // "Mail" containing Type 3 "X" stores the project id, "Mail", "7", "3" and
                    // "X".
                    if (parser.getName().equals("Type") && (featureName.equals("Mail") || featureName.equals("Register"))){

// Insert into Task Menu Table
                        soldenorApp.getDatabase().insertTasksInfo(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), featureName, featureId, typeId, typeName);

                    }
                }

                eventType = parser.next();
            }
            System.out.println("End document");

        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }

        return context.getString(R.string.success);
    }

    public String executeService() {
// Web Service for Task List
        String URL = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + context.getString(R.string.api_task_count) + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "");
        WebService webService = new WebService(context);
        String XMLValue = webService.webserviceGet(URL, 1001, true);

        return xmlParsingTask(XMLValue);
    }
}
