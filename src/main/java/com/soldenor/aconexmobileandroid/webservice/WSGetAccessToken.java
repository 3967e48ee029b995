/*
 * Exchanges an authorization code for an access token: executeService calls the token endpoint on
 * the chosen host, and jsonParsing takes the access_token field from the JSON reply.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.utils.Utils;

import org.json.JSONObject;

public class WSGetAccessToken {
    private String code, selectLocation;
    private Context context;

    public WSGetAccessToken(Context context, String code, String selectLocation) {
        this.context = context;
        this.code = code;
        this.selectLocation = selectLocation;
    }

    /**
     * Any parse failure or missing access_token key returns an empty string instead of throwing.
     */
    private String jsonParsing(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            return jObject.getString("access_token");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String executeService() {

        // code is inserted without encoding. The state parameter comes from Utils.getUUID, and the
        // redirect URI is fixed.
        String urlString = "https://"
                + selectLocation
                + ":443/as/token.oauth2?grant_type=authorization_code&code="
                + code
                + "&redirect_uri=soldenor://callback&state=" + Utils.getUUID(context);


        String response;
        WebService web = new WebService(context);
        response = web.webserviceGetToken(urlString, WSConstants.API_VERSION_1);

        return jsonParsing(response);
    }

}
