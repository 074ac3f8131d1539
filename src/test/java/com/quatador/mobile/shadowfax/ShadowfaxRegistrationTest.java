/*
 * Drives the push SDK's notification module against a local PushServer over HTTP and checks both
 * what the server stored and what the SDK reports back. Setup clears the SDK's static instance
 * field by reflection after the endpoint string is set through LoopbackSettings, so each test's
 * getInstance call builds a new SDK object instead of reusing one made earlier in the process. The
 * module is handed a token, then register, associate and getAssociations run in that order, each
 * awaited through its own CountDownLatch, with every error gathered in one shared list.
 */
package com.quatador.mobile.shadowfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.quatador.mobile.shadowfax.fcm.FCMNotificationListenerConfig;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM;
import com.yahoo.android.yconfig.LoopbackSettings;

import localserver.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A device registered with its push token, then associated, through the push SDK against the push stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class ShadowfaxRegistrationTest {

    private PushServer server;
    private String endpoint;

    @Before
    public void pointAtStandIn() throws Exception {
        server = new PushServer();
        // The port returned by start(0), a free one picked at start, goes into the base URL; the
        // trailing slash is part of the endpoint the SDK is given.
        endpoint = "http://127.0.0.1:" + server.start(0) + "/";
        LoopbackSettings.set(R.string.shadowfax_endpoint, endpoint);
        // The push SDK is a process-wide singleton: another test's application may own it.
        Field instance = ShadowfaxFCM.class.getDeclaredField("instance");
        // getDeclaredField reaches the field whatever its access, setAccessible allows the write,
        // and set(null, null) clears it as a static field.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopStandIn() {
        // This also stops the server from setup in the test that points the SDK at a different
        // server.
        server.stop();
    }

    @Test
    public void registrationAndAssociationReachPushServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowfaxNotificationModule module = ShadowfaxFCM.getInstance(context)
                .createNotificationModule(new FCMNotificationListenerConfig.Builder().build(), null);
        // The token must be handed over before register: the server's stored pushInfo is checked
        // below for this same string.
        module.onNewToken("push-token-1");

        final List<String> errors = new ArrayList<>();
        final CountDownLatch registered = new CountDownLatch(1);
        // Callback counts the latch down on success and on error alike, so the await times out
        // only when neither is called.
        module.register(new RegisterRequest.Builder().enableAppNotification(true).build(), new Callback(registered, errors));
        assertTrue(registered.await(20, TimeUnit.SECONDS));
        // Comparing the list's text with "[]" puts any error codes and messages into the failure
        // report.
        assertEquals("[]", errors.toString());

        // The registration id the SDK cached under this endpoint's Uri is the key used for the
        // server lookup.
        String registrationId = ShadowfaxCache.getCachedRegistrationId(context, Uri.parse(endpoint));
        JsonObject registration = server.registration(registrationId);
        assertEquals("push-token-1", registration.getAsJsonObject("pushInfo").get("pushToken").getAsString());
        assertEquals("fcm", registration.getAsJsonObject("pushInfo").get("pushService").getAsString());

        final CountDownLatch associated = new CountDownLatch(1);
        module.associate(new Association(false, "topic", "deals"), null, new Callback(associated, errors));
        assertTrue(associated.await(20, TimeUnit.SECONDS));
        final List<Association> read = new ArrayList<>();
        final CountDownLatch listed = new CountDownLatch(1);
        // An inline callback is needed here because this request returns its associations as a
        // list.
        module.getAssociations(new IRequestCallback.GetAssociationCallback() {
            @Override
            public void onSuccess(List<Association> associations) {
                read.addAll(associations);
                listed.countDown();
            }

            @Override
            public void onError(int requestErrorCode, String errorMsg) {
                errors.add(requestErrorCode + " " + errorMsg);
                listed.countDown();
            }
        });
        assertTrue(listed.await(20, TimeUnit.SECONDS));
        assertEquals("[]", errors.toString());
        // Exactly one association is expected, the one added above, with its type and value
        // unchanged.
        assertEquals(1, read.size());
        assertEquals("topic", read.get(0).getType());
        assertEquals("deals", read.get(0).getValue());
    }

    @Test
    public void registrationAnsweredWithoutAnIdIsAnError() throws Exception {
        // A bare JDK HttpServer on a free port answers any request whose path starts with
        // /v1/registrations with status 200 and an empty registrationId.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/v1/registrations", exchange -> {
            byte[] body = "{\"registrationId\":\"\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The declared length is the byte count of the UTF-8 body, which here matches its
            // character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        blank.start();
        // This endpoint replaces the one set in setup; because the SDK instance was cleared there,
        // the getInstance call below builds one that uses it.
        LoopbackSettings.set(R.string.shadowfax_endpoint, "http://127.0.0.1:" + blank.getAddress().getPort() + "/");
        ShadowfaxNotificationModule module = ShadowfaxFCM.getInstance(RuntimeEnvironment.getApplication())
                .createNotificationModule(new FCMNotificationListenerConfig.Builder().build(), null);
        module.onNewToken("push-token-1");

        List<String> errors = new ArrayList<>();
        CountDownLatch answered = new CountDownLatch(1);
        module.register(new RegisterRequest.Builder().build(), new Callback(answered, errors));
        boolean called = answered.await(10, TimeUnit.SECONDS);
        // The server is stopped before the asserts, so a failed assert leaves nothing listening.
        blank.stop(0);
        assertTrue("no callback", called);
        // An empty id has to come back through onError exactly once: a call to onSuccess would
        // leave the list empty and fail here.
        assertEquals(1, errors.size());
    }

    private static class Callback implements IRequestCallback {
        private final CountDownLatch done;
        private final List<String> errors;

        Callback(CountDownLatch done, List<String> errors) {
            this.done = done;
            this.errors = errors;
        }

        @Override
        public void onSuccess() {
            done.countDown();
        }

        @Override
        public void onError(int requestErrorCode, String errorMsg) {
            errors.add(requestErrorCode + " " + errorMsg);
            done.countDown();
        }
    }
}
