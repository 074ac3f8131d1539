/*
 * Runs the app's analytics path end to end against a local HTTPS telemetry server. The class
 * set-up starts that server and a local shop server, and points the upload endpoint, the config
 * and the monocle.host property at them before any application is created. Each test produces an
 * event: logged directly, from a tab tap in the home screen, or from a web view tracked while the
 * library's set-up is held back. The uploaded helper then drives the main looper and the library's
 * refresh until a matching event arrives or thirty seconds pass. The trust-store and host
 * properties are process-wide, so the class teardown clears them once every test has run.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.mobile.client.android.monocle.MonocleTestSetupKt;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import localserver.LocalServer;
import localserver.TelemetryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

/**
 * An event logged through OathAnalytics, set up the way NApplication does or by NApplication's own
 * start, reaches the telemetry stand-in in an uploaded batch. The stand-in is pointed at before the
 * application is created: the start reads the upload endpoint and the trusted certificates once.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LoopbackSettings.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OathAnalyticsTest {

    /**
     * Opens the PKCS12 file for the server's SSL context and, through the trustStorePassword
     * property, for the client side too.
     */
    private static final String PASSWORD = "stand-in";

    /**
     * Shared by all tests in the class: started once in pointAtStandIns and stopped in
     * stopStandIns.
     */
    private static TelemetryServer server;
    private static LocalServer shop;

    @BeforeClass
    public static void pointAtStandIns() throws Exception {
        // A certificate for 127.0.0.1 that the stand-in serves and the upload trusts.
        File keyStoreFile = new File("target/telemetry-stand-in.p12");
        // The same file both feeds the server's SSL context and is named below as the JVM trust
        // store, so uploads that rely on the default trust store accept the server's certificate
        // for 127.0.0.1.
        SSLContext sslContext = LoopbackSettings.loopbackSslContext(keyStoreFile, PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = new TelemetryServer(sslContext);
        // The endpoint setting is built from the port that start returns, as host:port with no
        // scheme.
        int port = server.start(0);
        LoopbackSettings.set(com.yahoo.newyi13n.R.string.ANALYTICS_ENDPOINT_URL, "127.0.0.1:" + port);
        // the rest of the app's start and its home screen stay on this machine too
        LoopbackSettings.useConfigStandIn();
        shop = new LocalServer();
        shop.start(0);
        // The trailing slash is added to the shop URL before it becomes the monocle.host property.
        System.setProperty("monocle.host", shop.url() + "/");
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop();
        shop.stop();
        // Clearing these properties keeps later test classes in the same JVM from using them after
        // both servers have stopped.
        System.clearProperty("monocle.host");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void loggedEventReachesTheUploadServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The builder chain ends in init(), which runs before telemetry is enabled and before the
        // event is logged.
        OathAnalytics.with(application, "stand-in-key", 964445200L)
                .environment(Config.Environment.PRODUCTION)
                .logLevel(Config.LogLevel.VERBOSE)
                .flavor(Config.Flavor.PRODUCTION)
                .locationTracking(false)
                .outputTargeting(false)
                .delayFlushSchedule(true)
                .enableFlurryPulse(true)
                .init();
        OathAnalytics.enableTelemetry(application, true);

        // The event carries one custom parameter, deal_id=42, which the check below reads back
        // from the uploaded event's pp object.
        OathAnalytics.logEvent("deal_tapped", Config.EventTrigger.TAP,
                EventParamMap.withDefaults().customParams(Collections.singletonMap("deal_id", "42")));
        // Flushing is not waited on here; uploaded() keeps polling until the event reaches the
        // server.
        EventFlusher.flushEvents();

        JsonObject received = uploaded("deal_tapped");
        assertTrue("the event was uploaded, got " + server.events(), received != null);
        // The value is compared as a string, since the custom parameter was given as "42".
        assertTrue(received.toString(), "42".equals(received.getAsJsonObject("pp").get("deal_id").getAsString()));
    }

    @Test
    @org.robolectric.annotation.Config(application = LoopbackSettings.Start.class)
    public void tabTapInTheAppReachesTheUploadServer() throws Exception {
        // The shop host is stored before HomeActivity is built, so the value is already in place
        // when the home screen starts.
        SharedPrefManager.putString("shop_api_host", shop.url());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The tap on the category tab should produce a common_category_click event, which the
        // flush and the polling below then carry to the server.
        home.findViewById(R.id.home_category_rb).performClick();
        EventFlusher.flushEvents();

        assertTrue("the tap's event was uploaded, got " + server.events(), uploaded("common_category_click") != null);
    }

    @Test
    public void webViewTrackedRightAfterYi13nIsBuiltGetsItsCookies() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // YI13N's queue is still busy when the page is tracked, so its set-up task has not run yet.
        ExecutorQueue queue = new ExecutorQueue("Executor queue for YI13N", 30);
        CountDownLatch busy = new CountDownLatch(1);
        // This first task waits on the busy latch and keeps the queue occupied, so the library's
        // set-up work queued after it is still pending when the web view is tracked.
        queue.runAsync(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        Properties properties = new Properties();
        // appspid is the same id the analytics builder is given in the first test.
        properties.setProperty("appspid", "964445200");
        // Only the queue, the properties and the application are supplied; every other
        // collaborator is null.
        YI13N yi13n = new YI13NImpl(queue, null, null, null, null, null, null, null, properties, application);
        yi13n.forceRefreshAsync(result -> { });

        CountDownLatch attached = new CountDownLatch(1);
        // The web view is tracked while set-up is held back; the callback counts attached down
        // once it runs.
        yi13n.trackWebView(new WebView(application), result -> attached.countDown());
        // Idling first runs any main-looper work the tracking call posted before the queue is let
        // go.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing busy lets the queued set-up run; idleMainLooperUntil then keeps the main
        // looper going until the callback has fired.
        busy.countDown();
        MonocleTestSetupKt.idleMainLooperUntil(() -> attached.getCount() == 0);

        assertTrue("the web view's cookies were attached", attached.getCount() == 0);
    }

    /**
     * Polls for up to 30 seconds, in passes of about 50 ms: each pass idles the main looper, asks
     * the library to refresh at most once a second, and scans every event the server holds. It
     * returns the last matching event seen in a pass, or null once the deadline passes.
     */
    private static JsonObject uploaded(String eventName) throws InterruptedException {
        JsonObject received = null;
        long deadline = System.currentTimeMillis() + 30000;
        // Zero makes the very first pass refresh at once.
        long nextRefresh = 0;
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The host sends no file-closed events, so the batch files written are handed to the
            // uploader by the library's refresh.
            if (System.currentTimeMillis() > nextRefresh) {
                Yi13nHolder.getInstance().forceRefreshAsync(result -> { });
                nextRefresh = System.currentTimeMillis() + 1000;
            }
            for (JsonObject event : server.events()) {
                JsonObject pageParams = event.getAsJsonObject("pp");
                // Events are matched by the _E entry of their pp object; an event with no pp or no
                // _E is skipped.
                if (pageParams != null && pageParams.has("_E") && eventName.equals(pageParams.get("_E").getAsString())) {
                    received = event;
                }
            }
        }
        return received;
    }
}
