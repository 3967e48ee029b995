/*
 * Sends a GET to a caller-built URL with API_VERSION_2 and returns the raw response text unparsed,
 * leaving its handling to the caller.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

public class WSMail {

    private Context context;

    public WSMail(Context context) {
        this.context = context;
    }

    public String executeService(String urlString) {
        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_2, true);
        return response;
    }
}
