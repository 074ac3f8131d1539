/*
 * Drives the feedback screen end to end against a LocalServer. The server is started on a free
 * port before each test, wired in as the shop services, and stopped afterwards. Each test
 * registers FeedbackActivityLifecycleCallbacks with a product key, shows a plain
 * AppCompatActivity, calls startFeedback and takes the intent that call started. It then builds
 * UserFeedbackActivity from that intent. The first test sends a comment and checks the thank-you
 * toast, the stored fields and that the screen finishes. The second test picks the last sender
 * option, types an address and checks that it is the one stored.
 */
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
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.R;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A report written on the feedback screen, opened over the app's screen as the app registers
 * feedback, reaches the feedback service (the local server here), which keeps it, and the writer is thanked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFeedbackFragmentTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server and reports
     * never carry over.
     */
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not collide on a fixed one.
        server.start(0);
        // The server must already be running here, because it is handed over as the target of the
        // shop services.
        LoopbackSettings.startShopServices(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsTheWrittenReport() throws InterruptedException {
        Map<String, Object> options = new HashMap<>();
        options.put("EnableScreenshot", false);
        options.put("ProductSpecificTags", new ArrayList<Object>(Arrays.asList("crash", "outage")));
        options.put("IncludeLogs", false);
        Application application = RuntimeEnvironment.getApplication();
        // The callbacks are registered before the AppCompatActivity is built, so its creation and
        // resume pass through them. The options turn off the screenshot and the logs and add two
        // tags.
        application.registerActivityLifecycleCallbacks(new FeedbackActivityLifecycleCallbacks(application, "product-key", options));

        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric does not launch the started activity. It records the intent on the shadow of
        // the host screen, and the next line reads it from there.
        FeedbackManager.getInstance().startFeedback();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), opened.getComponent().getClassName());

        // The feedback activity is built from that same intent so that it keeps whatever extras
        // startFeedback put in it.
        Activity feedbackScreen = Robolectric.buildActivity(UserFeedbackActivity.class, opened).setup().get();
        // Runs anything queued on the main looper during setup before the comment is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedbackScreen.findViewById(R.id.comments)).setText("The cart total is wrong");
        ((Button) feedbackScreen.findViewById(R.id.feedback_send_button)).performClick();

        // Waits for the first toast for at most 100 rounds of 50 ms, about five seconds, and stops
        // as soon as one appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(screen.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // Each report maps form field names to raw bytes, which are decoded as UTF-8. With no
        // sender chosen, the stored email is the app's anonymous label.
        Map<String, byte[]> report = server.feedbackReports().get(0);
        assertEquals("product-key", new String(report.get("product"), StandardCharsets.UTF_8));
        assertEquals("The cart total is wrong", new String(report.get("description"), StandardCharsets.UTF_8));
        assertEquals(screen.getString(R.string.feedback_anonymous), new String(report.get("email"), StandardCharsets.UTF_8));
        assertTrue(feedbackScreen.isFinishing());
    }

    @Test
    public void sendsTheTypedCustomAddress() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(new FeedbackActivityLifecycleCallbacks(application, "product-key", new HashMap<String, Object>()));
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackManager.getInstance().startFeedback();
        Activity feedbackScreen = Robolectric.buildActivity(UserFeedbackActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Spinner from = feedbackScreen.findViewById(R.id.by_id);
        // Selects the last spinner entry; getCount() - 1 picks it however many entries there are.
        from.setSelection(from.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Typed and sent while the field still has focus: the option's label was sent and refused.
        ((EditText) feedbackScreen.findViewById(R.id.etEmailId)).setText("reader@example.com");
        ((Button) feedbackScreen.findViewById(R.id.feedback_send_button)).performClick();

        // This wait is for the server to hold a report rather than for a toast, with the same
        // bound of about five seconds.
        for (int i = 0; i < 100 && server.feedbackReports().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("reader@example.com", new String(server.feedbackReports().get(0).get("email"), StandardCharsets.UTF_8));
    }
}
