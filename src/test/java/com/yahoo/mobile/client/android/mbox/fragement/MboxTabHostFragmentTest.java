/*
 * Runs the message-centre fragment against a LocalServer that is started before each test and
 * stopped after it. setUp fills the shared MboxEnvironment with the application context, image and
 * tracking delegates that do nothing, and an HTTP interceptor. The interceptor rewrites every
 * request to the local server's host and port over plain http. openPersonalTab builds a one-tab
 * config, adds the fragment to a themed activity, waits until the message list holds two items,
 * and lays the list out at a fixed size so its rows exist. The test reads the two rows, clicks the
 * second, then opens the fragment again and checks the statuses of the reloaded messages.
 */
package com.yahoo.mobile.client.android.mbox.fragement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.hkdeals.R;
import com.yahoo.mobile.client.android.mbox.MboxEnvironment;
import com.yahoo.mobile.client.android.mbox.listener.MboxImageLoader;
import com.yahoo.mobile.client.android.mbox.listener.MboxTrackingDelegate;
import com.yahoo.mobile.client.android.mbox.model.MboxMessage;
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo;
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType;

import localserver.LocalServer;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The message centre lists the messages of the message-box API (the local server here) for the tab's categories,
 * and a message opened stays marked read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MboxTabHostFragmentTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own server.
     */
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws IOException {
        server.start(0);
        // Parsed once so that the interceptor can copy the host and port into every request.
        HttpUrl local = HttpUrl.get(server.url());

        // MboxEnvironment is a single shared instance, so this configuration holds for everything
        // built after it in the test. The image and tracking delegates are empty, so no image
        // loads and no event is logged.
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
                .setHttpClientConfiguration(builder -> builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The message list of a newly opened message centre with the app's personal tab, once loaded. */
    private RecyclerView openPersonalTab() throws InterruptedException {
        // The config holds one tab with one category and two values for it, a space id for the
        // message list, and the user info.
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .addTab(new MboxTabConfig.Builder().setTitle("Personal").setScreenName("Personal")
                        .setCategory("publishhistory.hkdeals", new HashSet<>(Arrays.asList("personal", "default")))
                        .build())
                .setSpaceIdConfig(new MboxSpaceIdConfig.Builder().setSpaceId(MboxSpaceType.MessageList, 954010264L).build())
                .setUserInfo(new MboxUserInfo("Y=login-cookie", "guid-1"))
                .build();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() creates it, since an AppCompat activity
        // needs an AppCompat theme in place at creation.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        // commitNow adds the fragment at once, so its views exist before the wait below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MboxTabHostFragment.Companion.newInstance(config)).commitNow();

        RecyclerView list = null;
        // Loops until the list exists and its adapter has at least two items, for at most 100
        // rounds of 50 ms. The view is looked up again each round because the fragment may not
        // have created it yet.
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.lvMessages);
            Thread.sleep(50);
        }
        // Measuring and laying out the list at 720 by 1280 pixels makes it attach its row views,
        // which the test then reads with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsTheMessagesOfTheTabAndKeepsOneOpenedRead() throws InterruptedException {
        RecyclerView list = openPersonalTab();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Welcome to HK Deals", ((TextView) list.getChildAt(0).findViewById(R.id.mbox_message_title)).getText().toString());
        assertEquals("Wireless headphones are now HK$899",
                ((TextView) list.getChildAt(1).findViewById(R.id.mbox_message_desc)).getText().toString());

        // Clicking the container of the second row opens that message.
        list.getChildAt(1).findViewById(R.id.mbox_message_container).performClick();
        // A fixed ten rounds of 50 ms, because there is nothing visible to wait on after the
        // click.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The adapter itself is cast to a list of MboxMessage to read each message's status. The
        // cast is unchecked, hence the suppression on the method.
        List<MboxMessage> reopened = (List<MboxMessage>) openPersonalTab().getAdapter();
        // The first message, only listed, reads as seen, while the clicked one still reads as
        // clicked after reloading.
        assertEquals("seen", reopened.get(0).getStatus());
        assertEquals("clicked", reopened.get(1).getStatus());
    }
}
