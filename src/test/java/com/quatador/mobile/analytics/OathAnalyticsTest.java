package com.quatador.mobile.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.yahoo.android.yconfig.LoopbackSettings;

import localserver.TelemetryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.Collections;

import javax.net.ssl.SSLContext;

/**
 * An event logged through OathAnalytics, set up the way NApplication does, reaches the telemetry
 * stand-in in an uploaded batch.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LoopbackSettings.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OathAnalyticsTest {

    private static final String PASSWORD = "stand-in";

    private TelemetryServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // A certificate for 127.0.0.1 that the stand-in serves and the upload trusts.
        File keyStoreFile = new File("target/telemetry-stand-in.p12");
        SSLContext sslContext = LoopbackSettings.loopbackSslContext(keyStoreFile, PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = new TelemetryServer(sslContext);
        int port = server.start(0);
        LoopbackSettings.set(com.yahoo.newyi13n.R.string.ANALYTICS_ENDPOINT_URL, "127.0.0.1:" + port);
    }

    @After
    public void stopStandIn() {
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void loggedEventReachesTheUploadServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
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

        OathAnalytics.logEvent("deal_tapped", Config.EventTrigger.TAP,
                EventParamMap.withDefaults().customParams(Collections.singletonMap("deal_id", "42")));
        EventFlusher.flushEvents();

        JsonObject received = null;
        long deadline = System.currentTimeMillis() + 30000;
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
                if (pageParams != null && pageParams.has("_E") && "deal_tapped".equals(pageParams.get("_E").getAsString())) {
                    received = event;
                }
            }
        }
        assertTrue("the event was uploaded, got " + server.events(), received != null);
        assertTrue(received.toString(), "42".equals(received.getAsJsonObject("pp").get("deal_id").getAsString()));
    }
}
