/*
 * Each test registers a user through NotificationService, posts JSON to the registration's channel
 * at a CometServer, and checks that the listener received it intact. Before each test,
 * pointAtStandIn starts the server and stores its URL under onepush_comet_url in LoopbackSettings,
 * the test application; stopStandIn stops it afterwards. publishToNewRegistration carries the
 * fixed order: initialize the service, start an activity, register and listen, wait for the
 * registration, publish, then wait for the message. Each wait idles the Robolectric main looper so
 * queued callbacks can run.
 */
package com.yahoo.onepush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;

import localserver.CometServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user registered through the push SDK gets, over the comet long-poll, a message
 * posted to the registration's channel at the comet stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class CometMessageTest {

    private CometServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = new CometServer(2000);
        // start(0) returns the port it bound, and that port forms the comet URL the SDK reads from
        // this string resource.
        LoopbackSettings.set(R.string.onepush_comet_url, "http://127.0.0.1:" + server.start(0) + "/comet");
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void messagePostedToChannelReachesRegistrationListener() throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("topic", "auth");
        JSONObject received = publishToNewRegistration("guid-1", data);
        assertNotNull(received);
        assertEquals("auth", received.getString("topic"));
    }

    @Test
    public void messageWithLongChineseTextReachesListenerWhole() throws Exception {
        // Over 3000 bytes of UTF-8, so some 3-byte characters span the reader's 1024-byte chunks.
        StringBuilder text = new StringBuilder();
        // 200 repeats of 6 three-byte characters give 3600 bytes of text, before any JSON framing
        // is added.
        for (int i = 0; i < 200; i++) {
            text.append("香港精選優惠");
        }
        JsonObject data = new JsonObject();
        data.addProperty("text", text.toString());
        // The text is compared whole, so any character lost or altered in transfer fails the test.
        assertEquals(text.toString(), publishToNewRegistration("guid-2", data).getString("text"));
    }

    /** Registers the user, posts the data to the registration's channel and gives what its listener received. */
    private JSONObject publishToNewRegistration(String guid, JsonObject data) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationService.initialize(context, Log.Level.ERROR);
        // The comet client listens only while an activity of the app is started.
        Robolectric.buildActivity(Activity.class).setup();

        final List<Registration> registered = new ArrayList<>();
        final List<JSONObject> received = new ArrayList<>();
        final NotificationService service = NotificationService.getInstance("membership", "membership");
        // The lambda runs when registration completes. It requires ERR_OK, records the
        // registration and attaches the listener, so messages are collected only after this
        // callback.
        service.register(new YahooGUIDCredential(guid, "Y=v=1; T=z=1"), NotificationType.PUSH,
                (operationContext, registration) -> {
                    assertEquals(OperationError.ERR_OK, operationContext.getErrorCode());
                    registered.add(registration);
                    service.listenToRegistration(registration, new IRegistrationMessageListener() {
                        @Override
                        public void onMessage(String userId, NotificationType notificationType, JSONObject data) {
                            received.add(data);
                        }

                        @Override
                        public void onInvalidCredential(Registration registration) {
                        }
                    });
                });
        waitOnMainLooper(() -> !registered.isEmpty());

        String channel = registered.get(0).getCometChannel();
        // The test publishes on the channel without its last two characters, and publish must
        // return 1 before the test waits for the message.
        assertEquals(1, server.publish(channel.substring(0, channel.length() - 2), data));
        waitOnMainLooper(() -> !received.isEmpty());
        return received.get(0);
    }

    /**
     * Polls for up to 20 s. Each round idles the main looper so posted callbacks run, then sleeps
     * 20 ms so background threads can progress. The final assert fails if the condition never
     * held.
     */
    private static void waitOnMainLooper(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
