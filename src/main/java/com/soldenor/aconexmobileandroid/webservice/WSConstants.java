/*
 * Shared constants for the web-service classes: HTTP header names and values, the multipart
 * boundary, application identifiers, status codes and API version selectors.
 */
package com.soldenor.aconexmobileandroid.webservice;

public class WSConstants {

    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_VERSION_2 = "application/vnd.soldenor.mail.v2+xml";
    public static final String HEADER_ACCEPT_ENCODING = "Content-Encoding";
    public static final String HEADER_ACCEPT_GZIP = "gzip";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * HEADER_BEARER and HEADER_BASIC end with a space, so a credential can be appended directly to
     * form the header value.
     */
    public static final String HEADER_BEARER = "Bearer ";
    public static final String HEADER_KEY_STATE = "key-state";
    public static final String HEADER_KEYS_STATE_VALID = "VALID";
    public static final String HEADER_APPLICATION_TYPE = "application-type";
    public static final String HEADER_X_APPLICATION_KEY = "x-application-key";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_MULTIPART_MIXED = "multipart/mixed; boundary=";
    public static final String HEADER_BASIC = "Basic ";
    /**
     * MyRequestBody uses this in its Content-Type and in its part delimiters, so the two always
     * agree.
     */
    public static final String BOUNDARY = "---------------------------14737809831466499882746641449";

    public static final String APPLICATION_KEY_TABLET = "YOUR_TABLET_APPLICATION_KEY";
    public static final String APPLICATION_KEY_PHONE = "YOUR_PHONE_APPLICATION_KEY";
    public static final String APPLICATION_TYPE_PHONE = "ANDROID PHONE";
    public static final String APPLICATION_TYPE_TABLET = "ANDROID TABLET";

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_NETWORK_ERROR = 201;
    public static final int STATUS_SUSPENDED = 102;
    public static final int STATUS_LOGOUT = 101;

    public static final int CONNECTION_TIMEOUT = 60;

    /**
     * Passed as the version argument to WebService calls. WSMail passes API_VERSION_2, while the
     * directory, document, event-log, group, token and IdP classes pass API_VERSION_1.
     */
    public static final int API_VERSION_1 = 1001;
    public static final int API_VERSION_2 = 1002;
}
