/*
 * Two tests run against a loopback HTTP server started before each test and stopped after it. The
 * server's handler records the path, content type and body of each request into a queue. The first
 * test points YCrashManager at that server, reports a handled exception, and checks the uploaded
 * multipart report. It then checks that the report directory empties. The second test builds a
 * Java crash report directly and checks that it carries a resident memory size.
 */
package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A handled exception reported through YCrashManager reaches the exception endpoint (a loopback
 * server) as a multipart report, and the queued report is then removed. The first start's config
 * holds: a run points the reports at loopback by starting the manager before NApplication does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YCrashManagerTest {

    private HttpServer server;
    /**
     * Capacity is 10: the handler thread adds one entry per request and the test thread polls it.
     * add throws once 10 entries are waiting.
     */
    private final BlockingQueue<String[]> uploads = new ArrayBlockingQueue<>(10);

    @Before
    public void startServer() throws IOException {
        // Port 0 takes a free ephemeral port, which getAddress reads back later. A backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            uploads.add(new String[]{exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-type"),
                    new String(body.toByteArray(), StandardCharsets.ISO_8859_1)});
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void handledExceptionIsUploadedToExceptionEndpoint() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        YCrashManager.initialize(app, "testapp",
                new YCrashManagerConfig().setCrashesBaseURL(base).setExceptionsBaseURL(base));
        // NApplication's own start (default hosts) comes later and must not redirect the reports.
        YCrashManager.initialize(app, "otherapp", true);

        YCrashManager.logHandledException(new IllegalStateException("checkout failed"));

        // The upload happens off the test thread, so the test waits up to 20 seconds for the
        // handler to queue one. null means nothing arrived in that time.
        String[] upload = uploads.poll(20, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", upload);
        assertEquals("/api/v1/hx/testapp", upload[0]);
        assertTrue(upload[1].startsWith("multipart/form-data"));
        assertTrue(upload[2].contains("name=\"meta_sha1\""));
        assertTrue(upload[2].contains("\"exception_name\":\"java.lang.IllegalStateException\""));
        assertTrue(upload[2].contains("\"report_severity\":\"info\""));

        // After the upload, the queued report should be deleted. This loop polls the report
        // directory every 20 ms for up to 5 s before the final check.
        long deadline = System.currentTimeMillis() + 5000;
        while (YCrashReportUtil.listSortedReports(YCrashManager.getConfig().reportDir).length > 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, YCrashReportUtil.listSortedReports(YCrashManager.getConfig().reportDir).length);
    }

    @Test
    public void javaCrashReportCarriesMemorySizes() {
        YCrashReportInfo report = YCrashReportInfo.createJavaReport(RuntimeEnvironment.getApplication(),
                new IllegalStateException("checkout failed")).build();
        assertNotNull("no VmRSS read from /proc/self/status", report.vmRssBytes);
    }
}
