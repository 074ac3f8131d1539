package com.yahoo.hkdeals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.mobile.client.android.libs.feedback.FeedbackManager;
import com.yahoo.mobile.client.android.mbox.MboxEnvironment;

import localserver.ConfigServer;
import localserver.LocalServer;
import okhttp3.HttpUrl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the LocalServer and the config SDK's
 * ConfigServer on this machine. The search hosts and the config endpoint are pointed at them before the manifest's NApplication is created, the shop API, the message box and
 * feedback before their first call; then LoadingActivity is launched and the main looper runs until no further screen is started; each activity shown is
 * printed with its visible texts, and the last screen is written to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static LocalServer server;
    private static ConfigServer configServer;

    @BeforeClass
    public static void startLocalServer() throws Exception {
        server = new LocalServer();
        server.start(0);
        System.setProperty("monocle.host", server.url() + "/");
        configServer = new ConfigServer();
        System.setProperty("yconfig.endpoint", "http://127.0.0.1:" + configServer.start(0) + "/config");
    }

    @AfterClass
    public static void stopLocalServer() {
        if (server != null) {
            server.stop();
        }
        if (configServer != null) {
            System.clearProperty("yconfig.endpoint");
            configServer.stop();
        }
    }

    @Test
    public void start() throws Exception {
        // UrlMgr reads the shop host once, when it loads: NApplication has not loaded it yet.
        SharedPrefManager.putString("shop_api_host", server.url());
        // A returning user: the welcome pages (shown once, until their button is tapped) lead to the same home screen.
        SharedPrefManager.putBoolean("com.yahoo.hkdealsis_flipped", true);
        if (!UrlMgr.URL_PRODUCT.startsWith(server.url())) {
            throw new AssertionError("UrlMgr loaded before the shop host was set: " + UrlMgr.URL_PRODUCT);
        }
        HttpUrl local = HttpUrl.get(server.url());
        MboxEnvironment.getInstance().setHttpClientConfiguration(builder -> builder.addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme(local.scheme()).host(local.host()).port(local.port()).build()).build())));
        FeedbackManager.getInstance().setFeedbackHost(server.url() + "/");
        // The host creates the manifest's providers before the first activity; Robolectric creates none.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Class<? extends Activity> next = LoadingActivity.class;
        Intent intent = null;
        Activity activity = null;
        for (int shown = 0; next != null && shown < 10; shown++) {
            activity = intent == null ? Robolectric.buildActivity(next).setup().get()
                    : Robolectric.buildActivity(next, intent).setup().get();
            Intent started = null;
            for (int tick = 0; tick < 40 && started == null; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(25);
                started = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Shown: " + activity.getClass().getName());
            for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("    " + text);
            }
            intent = started;
            next = started == null || started.getComponent() == null ? null
                    : Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen: " + png.getAbsolutePath());
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
