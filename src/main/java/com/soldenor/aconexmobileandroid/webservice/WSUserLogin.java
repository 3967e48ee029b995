/*
 * Fetches the current user's profile from a location-specific web service and stores it in the app
 * database. executeService builds the request URL from string resources and the saved location
 * preference, then hands the GET response to the private parser. The parser first clears the
 * stored login record, then walks the XML with a pull parser, collecting recognised elements into
 * local variables. It inserts one record when the root element closes. An ErrorDescription element
 * stops parsing and returns its text, and any exception returns a localised failure message
 * instead.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSUserLogin {

    /**
     * Used to read string resources and passed to WebService when the request is made.
     */
    private Context context;

    /**
     * Gives access to the database and to the shared preferences that hold the selected location.
     */
    private SoldenorApp soldenorApp;


    public WSUserLogin(Context context) {

        this.context = context;

        // The application context must be an SoldenorApp, or this cast throws ClassCastException.
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Parses the user login XML response and stores the user details in the database.
     *
     * @param xmlString (XML Response)
     * @return the error description from the response, or a success / failure message
     */

    private String xmlParsingUserLogin(String xmlString) {
        // Each field stays null unless its element appears, and those nulls are passed as they are
        // to insertLoginUserInfo.
        String division = null, ErrorDescription = null, fax = null, mobile = null;
        String organizationName = null, organizationId = null, organizationPostalAddressLine = null, organizationPostalCity = null;
        String organizationPostalCountry = null, organizationPostalPostCode = null, organizationPostalState = null, phone = null;
        String jobTitle = null, userFirstName = null, userLastName = null, userId = null, userPostalAddressLine = null;
        String userPostalCity = null, userPostalCountry = null, userPostalPostCode = null, userPostalState = null, userTitle = null;
        try {
            // The old record is removed before parsing starts. An error response or an exception
            // therefore leaves no stored login record, unless the root element closed and the
            // insert ran first.
            soldenorApp.getDatabase().deleteLoginUserInfo();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces enabled, getName returns the local name, so a prefixed tag such as
            // ns:UserId still matches "UserId".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // nextText reads the element's text and leaves the parser on that element's
                    // end tag. If a name repeats, the last value wins. An element with child
                    // elements makes nextText throw, which ends in the catch block.
                    if ((xpp.getName()).equals("UserFirstName")) {
                        userFirstName = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserLastName")) {
                        userLastName = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserId")) {
                        userId = xpp.nextText();
                    } else if ((xpp.getName()).equals("Division")) {
                        division = xpp.nextText();
                    } else if ((xpp.getName()).equals("Fax")) {
                        fax = xpp.nextText();
                    } else if ((xpp.getName()).equals("Mobile")) {
                        mobile = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationId")) {
                        organizationId = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationName")) {
                        organizationName = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationPostalAddressLine")) {
                        organizationPostalAddressLine = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationPostalCity")) {
                        organizationPostalCity = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationPostalCountry")) {
                        organizationPostalCountry = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationPostalPostCode")) {
                        organizationPostalPostCode = xpp.nextText();
                    } else if ((xpp.getName()).equals("OrganizationPostalState")) {
                        organizationPostalState = xpp.nextText();
                    } else if ((xpp.getName()).equals("Phone")) {
                        phone = xpp.nextText();
                    } else if ((xpp.getName()).equals("JobTitle")) {
                        jobTitle = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserPostalCity")) {
                        userPostalCity = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserPostalAddressLine")) {
                        userPostalAddressLine = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserPostalCountry")) {
                        userPostalCountry = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserPostalPostCode")) {
                        userPostalPostCode = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserPostalState")) {
                        userPostalState = xpp.nextText();
                    } else if ((xpp.getName()).equals("UserTitle")) {
                        userTitle = xpp.nextText();
                    }
                    // This check sits outside the chain, so it only runs for tags the chain did
                    // not match. Returning here skips the insert and ignores any elements that
                    // follow.
                    if ((xpp.getName()).equals("ErrorDescription")) {
                        ErrorDescription = xpp.nextText();
                        return ErrorDescription;
                    }

                } else if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == 1) {
                    soldenorApp.getDatabase().insertLoginUserInfo(division, fax, mobile, organizationName,
                            organizationId,
                            organizationPostalAddressLine,
                            organizationPostalCity,
                            organizationPostalCountry,
                            organizationPostalPostCode,
                            organizationPostalState,
                            phone, jobTitle, userFirstName,
                            userLastName,
                            userId,
                            userPostalAddressLine,
                            userPostalCity,
                            userPostalCountry,
                            userPostalPostCode,
                            userPostalState,
                            userTitle);
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            // The success message is returned even if the response matched none of the known
            // elements.
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            // This also covers a null response, because the StringReader constructor throws
            // NullPointerException on null.
            return context.getString(R.string.alert_login_fail_try_again);
        }
    }

    /**
     * Requests the current user's details for the selected location and parses the response.
     *
     * @return the parse result message
     */

    public String executeService() {
            // base_url is formatted with the selected location from preferences, which is null if
            // none was saved, and the user API path is appended to it.
            String url = context.getString(R.string.base_url,soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location),null))+
                context.getString(R.string.api_user);

            // The raw response string goes straight to the parser, whose message becomes this
            // method's result.
            return xmlParsingUserLogin(new WebService(context).webserviceGet(url, 1001, true));
    }
}
