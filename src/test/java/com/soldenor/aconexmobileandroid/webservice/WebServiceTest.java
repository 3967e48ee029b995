/*
 * Tests WebService under Robolectric against an in-process HttpServer on a loopback port, checking
 * which auth and version headers each request carries and what each call returns when the server
 * answers with an error or cannot be reached. The handler records the last request's headers in
 * lastHeaders, and the request path picks the reply status and body. Each test first writes a
 * token and an encrypted user:password into the app's shared preferences with storeCredentials,
 * then makes a call, then reads lastHeaders.
 */
package com.soldenor.aconexmobileandroid.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * WebService against a local HTTP server: the headers it sends and what it returns on failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebServiceTest {

    private HttpServer server;
    private Headers lastHeaders;
    private SoldenorApp app;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /status/<code>/<body> answers with that status and body.
        server.createContext("/", exchange -> {
            // The handler sets this before it replies, so when the synchronous webserviceGet
            // returns, it holds that request's headers.
            lastHeaders = exchange.getRequestHeaders();
            // The limit of 4 keeps any slashes in the body, so "/status/404/<Error>…</Error>"
            // splits into "", "status", "404" and the whole XML. "/api/x" gives only three parts,
            // so it gets 200 and "<Ok/>".
            String[] parts = exchange.getRequestURI().getPath().split("/", 4);
            int status = parts.length > 2 && parts[1].equals("status") ? Integer.parseInt(parts[2]) : 200;
            byte[] body = (parts.length > 3 ? parts[3] : "<Ok/>").getBytes(StandardCharsets.UTF_8);
            // "/status/500/" leaves an empty fourth part, and a length of -1 tells HttpServer the
            // reply has no body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = (SoldenorApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A null userPassword stores an empty string instead of ciphertext, so no Basic credentials
     * are stored.
     */
    private void storeCredentials(String token, String userPassword) throws Exception {
        app.sharedPreferences.edit()
                .putString(app.getString(R.string.pref_access_token), token)
                .putString(app.getString(R.string.pref_login_usename_password),
                        userPassword == null ? "" : SimpleCrypto.encrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, userPassword))
                .commit();
    }

    @Test
    public void sendsBearerTokenAndV2Accept() throws Exception {
        storeCredentials("tok-1", "ann:secret");
        assertEquals("<Ok/>", new WebService(app).webserviceGet(base + "/api/x", WSConstants.API_VERSION_2, true));
        assertEquals("Bearer tok-1", lastHeaders.getFirst("Authorization"));
        assertEquals(WSConstants.HEADER_ACCEPT_VERSION_2, lastHeaders.getFirst("Accept"));
        assertEquals("VALID", lastHeaders.getFirst("key-state"));
        assertEquals(WSConstants.APPLICATION_TYPE_PHONE, lastHeaders.getFirst("application-type"));
        assertEquals(WSConstants.APPLICATION_KEY_PHONE, lastHeaders.getFirst("x-application-key"));
    }

    @Test
    public void sendsBasicCredentialsWithoutToken() throws Exception {
        // An empty token makes WebService fall back to Basic, built from the decrypted
        // "ann:secret".
        storeCredentials("", "ann:secret");
        new WebService(app).webserviceGet(base + "/api/x", WSConstants.API_VERSION_1, true);
        assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8)),
                lastHeaders.getFirst("Authorization"));
        // A version 1 request sends no Accept header, unlike the version 2 request in
        // sendsBearerTokenAndV2Accept.
        assertNull(lastHeaders.getFirst("Accept"));
    }

    @Test
    public void sendsNoCredentialsWhenAuthIsOff() throws Exception {
        storeCredentials("tok-1", null);
        // With the auth flag false, no Authorization header is sent, even though a token is
        // stored.
        new WebService(app).webserviceGet(base + "/api/idp", WSConstants.API_VERSION_1, false);
        assertNull(lastHeaders.getFirst("Authorization"));
    }

    @Test
    public void failureReturns() throws Exception {
        storeCredentials("tok-1", null);
        WebService webService = new WebService(app);
        String error = "<Error><ErrorDescription>No such mail</ErrorDescription></Error>";
        // An error status with a body returns that body, while an error status with no body
        // returns null.
        assertEquals(error, webService.webserviceGet(base + "/status/404/" + error, WSConstants.API_VERSION_2, true));
        assertNull(webService.webserviceGet(base + "/status/500/", WSConstants.API_VERSION_1, true));
        // Nothing is expected to listen on port 1, so the connection fails. webGetCurrentDate then
        // returns "", not null.
        String unreachable = "http://127.0.0.1:1/api/x";
        assertNull(webService.webserviceGet(unreachable, WSConstants.API_VERSION_1, true));
        assertEquals("", webService.webGetCurrentDate(unreachable));

        // On failure, slot 0 is null and slot 1 holds the ErrorDescription text taken from the
        // error XML.
        String[] sent = webService.webserviceSendMail(base + "/status/400/" + error, new StringBuffer("<Mail/>"), new ArrayList<>(), WSConstants.API_VERSION_2);
        assertNull(sent[0]);
        assertEquals("No such mail", sent[1]);
        sent = webService.webserviceSendMail(unreachable, new StringBuffer("<Mail/>"), new ArrayList<>(), WSConstants.API_VERSION_2);
        assertNull(sent[0]);

        // A 201 counts as success, and slot 0 carries the DocumentId attribute of the
        // RegisterDocument reply.
        String[] uploaded = webService.webserviceUploadDoc(base + "/status/201/<RegisterDocument DocumentId=\"3002\"/>", new StringBuffer("x"), null, WSConstants.API_VERSION_1);
        assertEquals("3002", uploaded[0]);
    }
}
