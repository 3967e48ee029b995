package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the web service classes. Sends the WSConstants headers and the stored
 * credentials (Bearer token if one is stored, else Basic user:password). Requests go to the URL
 * as given.
 */
public class WebService {

    /**
     * One client for all instances: OkHttp clients are thread-safe and share their pools.
     * Responses are gunzipped by OkHttp itself.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(WSConstants.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(WSConstants.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WSConstants.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .build();
    private Context context;
    private SoldenorApp soldenorApp;

    public WebService(Context context) {
        this.context = context;
        this.soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Connectivity only, no network I/O, so it may run on the UI thread.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return the response body, also for an error status that has one (error XML reaches the
     * parsers); null when no response or an empty error response came back.
     */
    public String webserviceGet(String url, int version, boolean auth) {
        return execute(() -> newRequest(url, version, auth).get().build());
    }

    /**
     * Authenticated POST with no body (mark read / unread). Same returns as webserviceGet.
     */
    public String webservicePost(String url, int version) {
        return execute(() -> newRequest(url, version, true).post(RequestBody.create(new byte[0], null)).build());
    }

    /**
     * Token exchange: the parameters are in the URL, no credentials are sent.
     */
    public String webserviceGetToken(String url, int version) {
        return execute(() -> newRequest(url, version, false).post(RequestBody.create(new byte[0], null)).build());
    }

    /**
     * @return [0] the response body when the mail was accepted, else null and [1] the error text
     */
    public String[] webserviceSendMail(String url, StringBuffer body, ArrayList<String> filePaths, int version) {
        return postMultipart(url, new MyRequestBody(body, filePaths, true), version, true);
    }

    /**
     * @param filePath null sends the text part alone
     * @return [0] the new document id on success, else null and [1] the error text ("" or null
     * when none came back)
     */
    public String[] webserviceUploadDoc(String url, StringBuffer body, String filePath, int version) {
        ArrayList<String> paths = filePath == null ? null : new ArrayList<>(Collections.singletonList(filePath));
        return postMultipart(url, new MyRequestBody(body, paths, false), version, false);
    }

    /**
     * @return the date of the response's Date header as dd-MM-yyyy, "" when there is none
     */
    public String webGetCurrentDate(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).head().build()).execute()) {
            Date date = response.headers().getDate("Date");
            return date != null ? new SimpleDateFormat("dd-MM-yyyy").format(date) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private Request.Builder newRequest(String url, int version, boolean auth) {
        boolean isTablet = Utils.isTablet(context);
        Request.Builder builder = new Request.Builder().url(url)
                .header(WSConstants.HEADER_X_APPLICATION_KEY, isTablet ? WSConstants.APPLICATION_KEY_TABLET : WSConstants.APPLICATION_KEY_PHONE)
                .header(WSConstants.HEADER_APPLICATION_TYPE, isTablet ? WSConstants.APPLICATION_TYPE_TABLET : WSConstants.APPLICATION_TYPE_PHONE)
                .header(WSConstants.HEADER_KEY_STATE, WSConstants.HEADER_KEYS_STATE_VALID);
        if (version == WSConstants.API_VERSION_2) {
            builder.header(WSConstants.HEADER_ACCEPT, WSConstants.HEADER_ACCEPT_VERSION_2);
        }
        if (auth) {
            String token = soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_access_token), "");
            if (token != null && token.length() > 0) {
                builder.header(WSConstants.HEADER_AUTHORIZATION, WSConstants.HEADER_BEARER + token);
            } else {
                try {
                    String userPassword = SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY,
                            soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_login_usename_password), ""));
                    builder.header(WSConstants.HEADER_AUTHORIZATION, WSConstants.HEADER_BASIC
                            + Base64.encodeToString(new Utils().encodeUTF8(userPassword), Base64.NO_WRAP));
                } catch (Exception e) {
                    // No stored credentials: the request goes without Authorization.
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }

    /** The request is built inside the try: a URL that can't be built fails like the call. */
    private String execute(java.util.function.Supplier<Request> request) {
        try (Response response = CLIENT.newCall(request.get()).execute()) {
            String body = response.body().string();
            return response.isSuccessful() || body.length() > 0 ? body : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String[] postMultipart(String url, MyRequestBody body, int version, boolean isMail) {
        String[] result = new String[2];
        try (Response response = CLIENT.newCall(newRequest(url, version, true).post(body).build()).execute()) {
            String text = response.body().string();
            String[] parsed = parseResult(text);
            if (response.isSuccessful()) {
                result[0] = isMail ? text : parsed[0];
            } else {
                result[1] = parsed[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The text of the first ErrorDescription in a response, or null when it has none. A malformed
     * response throws.
     */
    public static String findErrorDescription(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("ErrorDescription")) {
                return parser.nextText();
            }
        }
        return null;
    }

    /**
     * @return [0] the first attribute of the root element ("" if it has none), [1] the
     * ErrorDescription text ("" if there is none)
     */
    private static String[] parseResult(String xml) {
        String[] parsed = {"", ""};
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean isRoot = true;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (isRoot && parser.getAttributeCount() > 0) {
                        parsed[0] = parser.getAttributeValue(0);
                    }
                    isRoot = false;
                    if (parser.getName().equals("ErrorDescription")) {
                        parsed[1] = parser.nextText();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }
}
