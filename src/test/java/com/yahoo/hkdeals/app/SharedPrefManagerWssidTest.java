/*
 * Checks that requestWssid sends the given cookie string to the wssid endpoint and that getWssid
 * then returns the wssid from the JSON answer unchanged. setUp starts an in-process HTTP server on
 * a free loopback port and points UrlMgr.URL_WSSID at it. The test calls requestWssid, then polls
 * getWssid until it is non-empty.
 */
package com.yahoo.hkdeals.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.hkdeals.model.UrlMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The wssid fetched from the shop API is stored so that getWssid, which every request reads,
 * returns it as it came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefManagerWssidTest {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread while the test reads on the JUnit thread, so the
     * cookie passes through an AtomicReference.
     */
    private final AtomicReference<String> sentCookie = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        SharedPrefManager.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/m/v1/wssid", exchange -> {
            sentCookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = "{\"wssid\":\"Wz9.k3d\",\"expireDate\":\"2030-01-01T00:00:00Z\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set after start() so getAddress() gives the bound port; the field is static, so later
        // tests in the same process see this URL.
        UrlMgr.URL_WSSID = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/m/v1/wssid";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestedWssidIsReadBackAsSent() throws Exception {
        SharedPrefManager.requestWssid("Y=v=1; T=z=2");
        // Waits up to 100 × 50 ms, about 5 s, and stops as soon as a wssid is stored, in case
        // storing finishes after requestWssid returns.
        for (int i = 0; i < 100 && SharedPrefManager.getWssid().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("Wz9.k3d", SharedPrefManager.getWssid());
        assertEquals("Y=v=1; T=z=2", sentCookie.get());
    }
}
