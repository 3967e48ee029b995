/*
 * Looks up the identity provider name for a sign-in. executeService builds a URL on the chosen
 * location, fetches it, and returns the idp field of the JSON reply, or an empty string if parsing
 * fails.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.R;

import org.json.JSONObject;

public class WSGetIdpName {

    private String userEmail, selectLocation;
    private Context context;
    private boolean isCorporate;


    public WSGetIdpName(Context context, String selectLocation, boolean isCorporate, String userEmail) {
        this.context = context;
        this.selectLocation = selectLocation;
        this.isCorporate = isCorporate;
        this.userEmail = userEmail;
    }

    private String jsonParsing(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            return jObject.getString("idp");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String executeService() {

        String urlString;
        // Corporate sign-in adds the user's email as a path segment after api_idp; otherwise the
        // default IdP resource is used with no email.
        if (isCorporate) {
            urlString = context.getString(R.string.base_url, selectLocation) + context.getString(R.string.api_idp) + "/"
                    + userEmail;
        } else {
            urlString = context.getString(R.string.base_url, selectLocation) + context.getString(R.string.api_idp_default);
        }
        String response;
        WebService web = new WebService(context);
        // Passes false as the last argument, where the project-scoped services in this package
        // pass true.
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, false);

        return jsonParsing(response);
    }

}
