package com.yahoo.mobile.client.android.mbox.fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.hkdeals.R;
import com.yahoo.mobile.client.android.mbox.MboxEnvironment;
import com.yahoo.mobile.client.android.mbox.listener.MboxImageLoader;
import com.yahoo.mobile.client.android.mbox.listener.MboxTrackingDelegate;
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo;
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The message centre lists the messages of the message-box API (a loopback server here), asked
 * for with the user's cookie and the tab's categories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MboxTabHostFragmentTest {

    private static final String MESSAGES = "{\"resultsTotal\":2,\"messages\":["
            + "{\"id\":\"m1\",\"appId\":\"publishhistory.hkdeals\",\"category\":\"personal\",\"status\":\"unseen\","
            + "\"createdAt\":1600000000,\"data\":{\"title\":\"Order shipped\",\"description\":\"Your parcel is on the way\"}},"
            + "{\"id\":\"m2\",\"appId\":\"publishhistory.hkdeals\",\"category\":\"default\",\"status\":\"clicked\","
            + "\"createdAt\":1500000000,\"data\":{\"title\":\"Welcome\",\"description\":\"Thanks for joining\"}}],"
            + "\"pagination\":{}}";

    private HttpServer server;
    private final List<String> messageRequests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int code = 204;
            if (path.equals("/api/noldor/v1/messages")) {
                messageRequests.add(exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestURI().getQuery());
                body = MESSAGES.getBytes(StandardCharsets.UTF_8);
                code = 200;
            } else if (path.equals("/api/noldor/v1/unseenMessagesCount")) {
                body = "{\"resultsTotal\":0}".getBytes(StandardCharsets.UTF_8);
                code = 200;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final int port = server.getAddress().getPort();

        MboxEnvironment.getInstance()
                .setContext(RuntimeEnvironment.getApplication())
                .setImageLoader(new MboxImageLoader() {
                    @Override
                    public void loadImage(String link, ImageView view) {
                    }

                    @Override
                    public void loadRoundedImage(String link, ImageView view) {
                    }
                })
                .setTrackingDelegate(new MboxTrackingDelegate() {
                    @Override
                    public void logScreenView(String name, long spaceId, boolean fromUserInteraction, Map<String, ?> params) {
                    }

                    @Override
                    public void logEvent(String name, long spaceId, boolean fromUserInteraction, Map<String, ?> params) {
                    }
                })
                // The SDK's own hook on its HTTP client sends its calls to this machine.
                .setHttpClientConfiguration(builder -> builder.addInterceptor(chain -> {
                    HttpUrl local = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                    return chain.proceed(chain.request().newBuilder().url(local).build());
                }));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void listsTheMessagesOfTheTab() throws InterruptedException {
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .addTab(new MboxTabConfig.Builder().setTitle("Personal").setScreenName("Personal")
                        .setCategory("publishhistory.hkdeals", Collections.singleton("personal"))
                        .build())
                .setSpaceIdConfig(new MboxSpaceIdConfig.Builder().setSpaceId(MboxSpaceType.MessageList, 954010264L).build())
                .setUserInfo(new MboxUserInfo("Y=login-cookie", "guid-1"))
                .build();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MboxTabHostFragment.Companion.newInstance(config)).commitNow();

        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.lvMessages);
            Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Order shipped", ((TextView) list.getChildAt(0).findViewById(R.id.mbox_message_title)).getText().toString());
        assertEquals("Thanks for joining", ((TextView) list.getChildAt(1).findViewById(R.id.mbox_message_desc)).getText().toString());
        assertTrue(messageRequests.get(0), messageRequests.get(0).startsWith("Y=login-cookie categories=publishhistory.hkdeals!personal&limit="));
    }
}
