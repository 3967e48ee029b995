/*
 * Fetches the minimum Android app versions required for normal and enterprise accounts.
 * executeService requests a fixed host rather than the user's selected location, parses the XML
 * and returns the parse result string. The two versions are then read through the getters, which
 * return null until a response containing them has been parsed.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Webservice call for get mobile version
 */
public class WSMobileVersions {
    private Context context;
    private SoldenorApp soldenorApp;
    /**
     * Set only by parsing; a later response without the element leaves the earlier value in place.
     */
    private String minimumNormalVersion;
    private String minimumEnterpriseVersion;

    public WSMobileVersions(Context context1) {
        this.context = context1;
        soldenorApp = ((SoldenorApp)context.getApplicationContext());

    }

    /*
     * Getter for minimum mobile version number for normal account
     */
    public String getMinimumNormalVersion(){
        return minimumNormalVersion;
    }

    /*
     * Getter for minimum mobile version number for enterprise account
     */
    public String getMinimumEnterpriseVersion(){
        return minimumEnterpriseVersion;
    }

    /**
     * This method is used to parse the xml response.
     * @param responseXml
     * @return string
     */
    public String xmlParsingProjectList(String responseXml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(responseXml));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Both version tags are matched anywhere in the document, and if one repeats,
                    // the last occurrence wins.
                    if (xpp.getName().equals("MinimumEnterpriseVersionAndroid")) {
                        minimumEnterpriseVersion = xpp.nextText();
                    }
                    if (xpp.getName().equals("MinimumNormalVersionAndroid")) {
                        minimumNormalVersion = xpp.nextText();
                    }
                    if (xpp.getName().equals("ErrorDescription")) {
                        // Returns the error text; a version read before the error element stays
                        // set.
                        return xpp.nextText();
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            // Success only means the XML parsed; either version may still be null if its element
            // was missing.
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * This method is used to get minimum mobile version for the Account from the api
     */
    public String executeService() {
        String finalUrl = context.getString(R.string.base_url,"mobile-api.example")
                + context.getString(R.string.api_minimum_mobile_version);
        Log.e("url", "" + finalUrl);
        WebService webService = new WebService(context);
        // Logs the URL and raw response at error level, then parses; a null response makes
        // StringReader throw, so the request-fail message is returned.
        String responseXml = webService.webserviceGet(finalUrl, 1001, false);
        Log.e("response", "" + responseXml);
        return xmlParsingProjectList(responseXml);
    }
}
