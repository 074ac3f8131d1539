package com.yahoo.mobile.client.android.libs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.hkdeals.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A report written on the feedback screen, opened over the app's screen as the app registers
 * feedback, reaches the feedback service (a loopback server here) as a multipart form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFeedbackFragmentTest {

    private HttpServer server;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/feedback", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            reports.add(exchange.getRequestMethod() + "\n" + body.toString(StandardCharsets.UTF_8.name()));
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        FeedbackManager.getInstance().setFeedbackHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sendsTheWrittenReport() throws InterruptedException {
        Map<String, Object> options = new HashMap<>();
        options.put("EnableScreenshot", false);
        options.put("ProductSpecificTags", new ArrayList<Object>(Arrays.asList("crash", "outage")));
        options.put("IncludeLogs", false);
        Application application = RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(new FeedbackActivityLifecycleCallbacks(application, "product-key", options));

        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackManager.getInstance().startFeedback();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), opened.getComponent().getClassName());

        Activity feedbackScreen = Robolectric.buildActivity(UserFeedbackActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedbackScreen.findViewById(R.id.comments)).setText("The cart total is wrong");
        ((Button) feedbackScreen.findViewById(R.id.feedback_send_button)).performClick();

        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, reports.size());
        String report = reports.get(0);
        assertTrue(report, report.startsWith("POST\n"));
        assertTrue(report, report.contains("name=\"product\"\r\nContent-Length: 11\r\n\r\nproduct-key"));
        assertTrue(report, report.contains("The cart total is wrong"));
        assertTrue(report, report.contains("name=\"email\""));
        assertTrue(feedbackScreen.isFinishing());
    }
}
