/*
 * Fetches a directory of users and groups with an HTTP GET and turns the XML reply into
 * DirectoryUserModel objects. Each execute method builds a URL from the location and project id
 * saved in the app's shared preferences. It calls WebService.webserviceGet and passes the response
 * to xmlParsingDirectoryUser. Results are left in the public fields directoryModelList, isError
 * and errorDesc, and the returned string is only a status message, so callers read those fields
 * after the call.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSDirectoryUser {

    /**
     * Cleared at the start of each parse; holds one entry per closing Directory element.
     */
    public ArrayList<DirectoryUserModel> directoryModelList = new ArrayList<>();
    public String errorDesc;
    private SoldenorApp soldenorApp;
    public boolean isError = false;
    private Context context;

    public WSDirectoryUser(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Pull-parses the reply in one pass. Each recognised start tag copies its text into the
     * current model. The end of a Directory element appends that model and starts a new one, so
     * values read outside a Directory element go into the next entry added. An ErrorDescription
     * sets isError, but parsing continues and the success string is still returned. Any exception,
     * such as malformed XML, returns the alert_login_fail_try_again string and keeps the entries
     * added before it.
     */
    private String xmlParsingDirectoryUser(String string) {
        try {
            // Reset first so that a reused instance does not mix earlier results or an earlier
            // error into this call.
            directoryModelList.clear();
            isError = false;
            errorDesc = null;
            DirectoryUserModel directoryUserModel = new DirectoryUserModel();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(string));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // nextText leaves the parser on this element's END_TAG, so the later checks in
                    // this block see the same name and none of them match. parser.next() below
                    // then moves past that tag.
                    if (parser.getName().equals("ErrorDescription")) {
                        isError=true;
                        errorDesc=parser.nextText();
                    }
                    if (parser.getName().equals("GroupId")) {
                        directoryUserModel.setGroupId(parser.nextText());
                    }
                    if (parser.getName().equals("GroupName")) {
                        directoryUserModel.setGroupName(parser.nextText());
                    }
                    if (parser.getName().equals("SearchResultType")) {
                        directoryUserModel.setSearchResultType(parser.nextText());
                    }
                    if (parser.getName().equals("DivisionName")) {
                        directoryUserModel.setDivisionName(parser.nextText());
                    }
                    if (parser.getName().equals("OrganizationId")) {
                        directoryUserModel.setOrganizationId(parser.nextText());
                    }
                    if (parser.getName().equals("OrganizationName")) {
                        directoryUserModel.setOrganizationName(parser.nextText());
                    }
                    if (parser.getName().equals("JobTitle")) {
                        directoryUserModel.setJobTitle(parser.nextText());
                    }
                    if (parser.getName().equals("ProjectAddress")) {
                        directoryUserModel.setProjectAddress(parser.nextText());
                    }
                    if (parser.getName().equals("ProjectFax")) {
                        directoryUserModel.setProjectFax(parser.nextText());
                    }
                    if (parser.getName().equals("ProjectPhone")) {
                        directoryUserModel.setProjectPhone(parser.nextText());
                    }
                    if (parser.getName().equals("UserId")) {
                        directoryUserModel.setUserId(parser.nextText());
                    }
                    if (parser.getName().equals("UserName")) {
                        directoryUserModel.setUserName(parser.nextText());
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("Directory")) {
                        directoryModelList.add(directoryUserModel);
                        directoryUserModel = new DirectoryUserModel();
                    }

                }
                eventType = parser.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_login_fail_try_again);
        }
    }

    public String executeService() {

        // base_url is a format string filled with the saved location, or null if none was saved.
        // The project id defaults to an empty string.
        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "projects/"
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + "/directory";

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDirectoryUser(response);
    }

    /**
     * searchDirectory is appended unchanged after '?', so the caller must supply an
     * already-encoded query string.
     */
    public String executeServiceFromDirectoryOption(String searchDirectory) {

        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "projects/"
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + "/directory?"
                + searchDirectory;

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDirectoryUser(response);
    }

    /**
     * Same query handling as executeServiceFromDirectoryOption, but against the directory path
     * with no projects segment.
     */
    public String executeServiceFromGlobleDirectory(String searchDirectory) {

        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "directory?"
                + searchDirectory;

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDirectoryUser(response);
    }
}
