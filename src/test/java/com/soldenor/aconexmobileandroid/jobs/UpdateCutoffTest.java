/*
 * Tests the app's update prompt on the day before its date cutoff and on the cutoff day itself.
 * Each nested application subclass starts a small TLS server on the loopback interface and then
 * runs the real onCreate, so the app's start-up date check receives the Date header that the
 * subclass chose. The static dateServer field carries that server from the application's start to
 * launchAfterTheDateCheck and to the @After hook, which closes it. The helper waits until the app
 * has stored its "DisableAlertClose" verdict and then launches. Each test then checks whether the
 * prompt can be closed.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.view.AppUpdate;
import com.soldenor.aconexmobileandroid.view.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The update prompt on both sides of the 15-10-2021 cutoff of SoldenorApp's date
 * check. The check asks https://www.google.com for its Date header when the app starts; these
 * tests route that host to this machine (-Djdk.net.hosts.file=src/test/resources/hosts-cutoff,
 * a run of its own) where a server started before the app answers with the day the test chose.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCutoffTest {
    /**
     * Static because onCreate of the application subclass starts the server before any test
     * instance uses it; null while nothing is listening.
     */
    private static ServerSocket dateServer;

    /** The app started on 14-10-2021, the day before the cutoff. */
    public static class DayBeforeCutoff extends SoldenorApp {
        @Override
        public void onCreate() {
            // The server has to be listening before super.onCreate runs, because the app's date
            // check starts from there.
            serveDate("Thu, 14 Oct 2021 12:00:00 GMT");
            super.onCreate();
        }
    }

    /** The app started on 15-10-2021, the cutoff day. */
    public static class CutoffDay extends SoldenorApp {
        @Override
        public void onCreate() {
            serveDate("Fri, 15 Oct 2021 12:00:00 GMT");
            super.onCreate();
        }
    }

    /** HTTPS on 127.0.0.1:443 with the stub's certificate; every request gets 200 with this Date. */
    static void serveDate(String date) {
        // Without the hosts-file routing no server is started and dateServer stays null, which the
        // launch helper's first assertion then reports.
        if (!StartAndSignInTest.routedHere("www.google.com")) {
            return;
        }
        try {
            // Any server stored under the "stubserver" system property is taken out of the
            // properties and stopped through a "stop" method found by reflection, before this
            // socket binds.
            Object stub = System.getProperties().remove("stubserver");
            if (stub != null) {
                stub.getClass().getMethod("stop").invoke(stub);
            }
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of("stubs/server/keystore.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Only key managers are supplied; null trust managers and a null random source leave
            // the platform defaults, and this server asks for no client certificate.
            ssl.init(kmf.getKeyManagers(), null, null);
            ServerSocket server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
            // Stored before the accept thread starts, so stopDateServer can close the server even
            // if no request ever arrives.
            dateServer = server;
            Thread thread = new Thread(() -> {
                // Closing the socket from stopDateServer makes accept throw; the catch swallows
                // that, and isClosed then ends the loop.
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        // Reads up to the blank line that ends the request headers, or to end of
                        // stream; a request body is never read.
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                            // headers are not needed
                        }
                        // Every request gets the same empty 200 response; "Connection: close"
                        // matches the socket that try-with-resources closes after each exchange.
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + date
                                + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    } catch (Exception e) {
                        // a failed exchange or the closed server
                    }
                }
            });
            // A daemon thread does not keep the JVM running if a server is left open.
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so a failure here surfaces as an unchecked
            // error during app start.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopDateServer() throws Exception {
        // Resetting the field to null keeps a server closed in one test from satisfying the
        // non-null check of the next test.
        if (dateServer != null) {
            dateServer.close();
            dateServer = null;
        }
    }

    private final AppRunner runner = new AppRunner();
    private final SoldenorApp app = (SoldenorApp) runner.app;

    /** Launches once the app's date check has answered, as a user opening the app a moment later. */
    private void launchAfterTheDateCheck() throws Exception {
        assertTrue("www.google.com is routed here", dateServer != null);
        // Polls at most 200 times, 50 ms apart, so about 10 s. Each pass idles the main looper so
        // that work the date check posted there can run. The loop stops once the key exists,
        // whatever its value.
        for (int i = 0; i < 200 && !app.sharedPreferences.contains("DisableAlertClose"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        runner.launch();
        assertTrue(runner.top() instanceof AppUpdate);
    }

    @Test
    @Config(application = DayBeforeCutoff.class)
    public void beforeTheCutoffThePromptClosesToTheLoginFormAndItsDownloadOpensTheNewListing() throws Exception {
        launchAfterTheDateCheck();
        // With a default of true, this passes only if the key was actually written as false.
        assertFalse(app.sharedPreferences.getBoolean("DisableAlertClose", true));
        assertTrue(runner.top().findViewById(R.id.cross_icon).isShown());

        runner.top().findViewById(R.id.txt_download).performClick();
        runner.settle();
        // The most recent external intent is the one that the Download tap started.
        Uri store = runner.external.get(runner.external.size() - 1).getData();
        assertEquals("play.google.com", store.getHost());
        assertNotEquals(app.getPackageName(), store.getQueryParameter("id"));

        runner.top().findViewById(R.id.cross_icon).performClick();
        runner.settle();
        assertTrue(runner.top() instanceof LoginActivity);
        assertTrue(runner.top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment) instanceof LoginFragment);
    }

    @Test
    @Config(application = CutoffDay.class)
    public void fromTheCutoffThePromptCannotBeClosedAndBackLeavesTheApp() throws Exception {
        launchAfterTheDateCheck();
        // With a default of false, this passes only if the key was written as true.
        assertTrue(app.sharedPreferences.getBoolean("DisableAlertClose", false));
        assertFalse(runner.top().findViewById(R.id.cross_icon).isShown());
        runner.top().onBackPressed();
        runner.settle();
        // Back on the prompt finishes it with no activity underneath, so the runner's stack ends
        // up empty.
        assertTrue(runner.stack.isEmpty());
    }
}
