/*
 * Fetches the members of one project group with an HTTP GET and parses each User element of the
 * XML reply into a DirectoryUserModel in directoryGroupModelList. The returned string is the
 * success message, the text of an ErrorDescription element, or the alert_login_fail_try_again
 * message on an exception.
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

public class WSGroupUser {

    /**
     * Never cleared in this class, so repeated calls on the same instance append to the members
     * already held.
     */
    public ArrayList<DirectoryUserModel> directoryGroupModelList = new ArrayList<>();

    private SoldenorApp soldenorApp;
    private Context context;

    public WSGroupUser(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    private String xmlParsingDirectoryGroupUser(String string) {
        try {
            DirectoryUserModel directoryUserModel = new DirectoryUserModel();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(string));
            int eventType = parser.getEventType();
            // firstname is reset at the end of each User. A User with no UserFirstName gets an
            // empty first name.
            String firstname = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("OrganizationName")) {
                        directoryUserModel.setOrganizationName(parser.nextText());
                    }
                    if (parser.getName().equals("UserId")) {
                        directoryUserModel.setUserId(parser.nextText());
                    }
                    if (parser.getName().equals("UserFirstName")) {
                        firstname = parser.nextText();
                    }
                    // The stored name is the first and last name joined with no separator, for
                    // example 'Jo' and 'Lee' give 'JoLee'. A UserLastName read before its
                    // UserFirstName gets no first name.
                    if (parser.getName().equals("UserLastName")) {
                        directoryUserModel.setUserName(firstname + parser.nextText());
                    }
                    // Stops parsing at once and returns the error text as the result; users
                    // already added stay in the list.
                    if (parser.getName().equals("ErrorDescription")) {
                        return parser.nextText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("User")) {
                        directoryGroupModelList.add(directoryUserModel);
                        directoryUserModel = new DirectoryUserModel();
                        firstname = "";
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

    public String executeService(String groupId) {

        // groupId is appended as the last path segment after the project's groups path; the
        // location and project id come from the saved preferences.
        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "projects/"
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + "/groups/"
                + groupId;

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDirectoryGroupUser(response);
    }
}
