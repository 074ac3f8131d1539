/*
 * Covers the looping home banner and what a banner tap opens, all inside Robolectric activities
 * with the image loader set up first. The first test builds a loop pager with its adapter and a
 * dot row, loads three banners, starts on the last one and runs the looper until the auto-turn
 * reports position 0. The other two tests wrap a banner list in LoopBannerComp and call its image
 * click handler. One takes banners fetched from a local HTTP server, the other a hand-made search
 * link, and each checks which screen's intent is started.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.ServiceRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.AdBannerResponse;
import com.yahoo.hkdeals.model.service.BannerService;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home banner turns its pictures by itself and, after the last one, starts again at the first,
 * as LoopBannerComp joins the pager and its adapter; a tap on a catalogue banner opens its product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopBannerTest {
    /**
     * A fresh activity is built before every test and shared by that test's views and setup calls.
     */
    private Activity activity;

    @Before
    public void setUpImageLoader() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both image loaders are set up before any adapter builds its picture views, since the
        // adapter may load images as pages are created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        UniversalImageLoad.init(activity);
    }

    @Test
    public void turnsFromTheLastBannerToTheFirst() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LoopViewPager pager = new LoopViewPager(activity);
        LinearLayout dots = new LinearLayout(activity);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        root.addView(dots);
        activity.setContentView(root);

        AdBannerLoopAdapter adapter = new AdBannerLoopAdapter(activity);
        pager.setAdapter(adapter);
        // The adapter is handed back the adapter that the loop pager wraps it in, so the two are
        // linked both ways.
        adapter.setParentAdapter(pager.getWrappedAdapter());
        pager.setDotParent(dots);
        List<Integer> shown = new ArrayList<>();
        // Each position the pager reports while looping is recorded in order.
        pager.setLoopingListener(shown::add);

        ArrayList<AdBannerResponse.AdBanner> banners = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AdBannerResponse.AdBanner banner = new AdBannerResponse().new AdBanner();
            banner.link = "banner" + i;
            banners.add(banner);
        }
        adapter.addImage(banners);
        // The pager starts on index 2, the last of three banners, so the next automatic turn has
        // to wrap around to 0.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The dot row holds one dot per banner.
        assertEquals(3, dots.getChildCount());

        pager.startBanner();
        // Looper time advances in 250 ms steps for at most 40 steps, which is 10 seconds, and
        // stops as soon as position 0 has been reported.
        for (int i = 0; i < 40 && !shown.contains(0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        pager.stopBanner();
        // The wrap must be both the last reported position and the pager's current item.
        assertEquals(Integer.valueOf(0), shown.get(shown.size() - 1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void catalogueBannerOpensItsProduct() throws Exception {
        LocalServer server = new LocalServer();
        // Port 0 lets the server take any free port; the static banner URL is pointed at it before
        // the service call.
        server.start(0);
        SharedPrefManager.init(activity);
        UrlMgr.URL_AD_BANNER = server.url() + "/api/m/v1/adBanners";
        // The service call runs straight away and returns the parsed response; the server is
        // stopped once the banners are in hand.
        AdBannerResponse response = (AdBannerResponse) new BannerService(RequestType.GET).call(new ServiceRequest(), null, false);
        server.stop();
        BasicActivity home = Robolectric.buildActivity(BasicActivity.class).setup().get();
        LoopBannerComp banner = new LoopBannerComp(home, new FrameLayout(home));
        banner.setAdapter(new AdBannerLoopAdapter(home, response.banners));

        // A tap on the first fetched banner is expected to start the product screen for P100.
        banner.onImageClick(0);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TreasureDetailChangeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P100", opened.getStringExtra("product_id"));
    }

    @Test
    public void searchBannerWithoutKeywordOpensTheSearch() {
        SharedPrefManager.init(activity);
        // The application context is registered before the tap, ahead of building the activity.
        ContextRegistry.INSTANCE.setApplicationContextRef(new WeakReference<>(RuntimeEnvironment.getApplication()));
        BasicActivity home = Robolectric.buildActivity(BasicActivity.class).setup().get();
        AdBannerResponse.AdBanner search = new AdBannerResponse().new AdBanner();
        // The link carries cid and clv but no search keyword, and is expected to open the search
        // results screen.
        search.link = "http://hk.shop.example.com/search/?cid=C2&clv=1";
        LoopBannerComp banner = new LoopBannerComp(home, new FrameLayout(home));
        banner.setAdapter(new AdBannerLoopAdapter(home, Collections.singletonList(search)));

        banner.onImageClick(0);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MonocleSRPActivity.class.getName(), opened.getComponent().getClassName());
    }
}
