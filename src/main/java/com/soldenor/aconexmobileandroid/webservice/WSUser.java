/*
 * Fetches one user's details by id and exposes them through public string fields that the caller
 * reads after executeService returns. xmlParsingUser walks the XML with a pull parser and copies
 * the text of each recognised element into its field. After the last event it builds the
 * organisation and user address lines from the postal parts. The returned string is the success
 * text, the text of an ErrorDescription element, or the login failure text when parsing throws.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSUser {

    private Context context;
    private SoldenorApp soldenorApp;
    public String mobile = "", phone = "", fax = "", orgAddress = "", orgName = "", userAddress = "";
    /**
     * Most fields start as empty strings so the address lines can be built when parts are absent;
     * userTitle alone starts as null and stays null without a UserTitle element.
     */
    public String userName = "", firstName = "", userPostalAddressLine = "", userPostalCity = "", userTitle, userPostalState = "",
            userPostalCountry = "", userPostalPostCode = "", orgPostalAddressLine = "", orgPostalCity = "", orgPostalState = "",
            orgPostalCountry = "", orgPostalPostCode = "";

    public WSUser(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

// Parsing XML data for User Details
    private String xmlParsingUser(String XMLFile) {

        try {

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(XMLFile));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Fax")) {
                        fax = parser.nextText();
                    }
                    if (parser.getName().equals("Mobile")) {
                        mobile = parser.nextText();
                    }
                    if (parser.getName().equals("Phone")) {
                        phone = parser.nextText();
                    }
                    if (parser.getName().equals("OrganizationName")) {
                        orgName = parser.nextText();

                    }
                    if (parser.getName().equals("UserFirstName")) {
                        firstName = parser.nextText();
                        // userName is built by appending rather than assigned, so first "X" and
                        // last "Y" give "X Y", and a second parse on the same instance adds to the
                        // earlier name.
                        userName = userName + firstName;
                    }
                    if (parser.getName().equals("UserLastName")) {
                        userName = userName + " " + parser.nextText();
                    }

                    if (parser.getName().equals("OrganizationPostalAddressLine")) {
                        orgPostalAddressLine = parser.nextText();
                    }
                    if (parser.getName().equals("OrganizationPostalCity")) {
                        orgPostalCity = parser.nextText();
                    }
                    if (parser.getName().equals("OrganizationPostalState")) {
                        orgPostalState = parser.nextText();
                    }
                    if (parser.getName().equals("OrganizationPostalCountry")) {
                        orgPostalCountry = parser.nextText();
                    }
                    if (parser.getName().equals("OrganizationPostalPostCode")) {
                        orgPostalPostCode = parser.nextText();
                    }

                    if (parser.getName().equals("UserPostalAddressLine")) {
                        userPostalAddressLine = parser.nextText();
                    }
                    if (parser.getName().equals("UserPostalCity")) {
                        userPostalCity = parser.nextText();
                    }
                    if (parser.getName().equals("UserPostalState")) {
                        userPostalState = parser.nextText();
                    }
                    if (parser.getName().equals("UserPostalCountry")) {
                        userPostalCountry = parser.nextText();
                    }
                    if (parser.getName().equals("UserPostalPostCode")) {
                        userPostalPostCode = parser.nextText();
                    }
                    if (parser.getName().equals("UserTitle")) {
                        userTitle = parser.nextText();
                    }
                    if (parser.getName().equals("ErrorDescription")) {
                        // An error returns its text at once, so the address lines below are not
                        // rebuilt and fields read before the error keep their values.
                        return parser.nextText();
                    }

                }
                eventType = parser.next();
            }
            // Parts are joined even when empty; e.g. line "L", city "C" and no state, country or
            // post code give "L, C" followed by three spaces.
            orgAddress = orgPostalAddressLine + ", " + orgPostalCity + " " + orgPostalState + " " + orgPostalCountry + " " + orgPostalPostCode;
            userAddress = userPostalAddressLine + ", " + userPostalCity + " " + userPostalState + " " + userPostalCountry + " " + userPostalPostCode;
            System.out.println("End document");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including the NullPointerException from a null response given to
            // StringReader, yields the login failure text rather than the generic request failure.
            return context.getString(R.string.alert_login_fail_try_again);
        }

        return context.getString(R.string.success);
    }

    public String executeService(String userID) {
// Web Service for User Details
        String URL = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + "users/" + userID;

        WebService webService = new WebService(context);
        String XMLValue = webService.webserviceGet(URL, 1001, true);
        return xmlParsingUser(XMLValue);
    }
}
