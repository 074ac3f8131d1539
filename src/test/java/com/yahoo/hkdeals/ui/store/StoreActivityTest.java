package com.yahoo.hkdeals.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.Finger;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.category.SearchMerchantsResultActivity;
import com.yahoo.mobile.client.android.monocle.MonocleTestSetupKt;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A store's category picked on its category screen narrows the store's list to that category; a
 * store found by a store search opens from its row; a store's screens wait for its merchant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class StoreActivityTest {
    // One server for the class: the shop API's host is read once, when UrlMgr loads.
    private static final LocalServer server = new LocalServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(0);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        LoopbackSettings.useConfigStandIn();
        LoopbackSettings.startShopServices(RuntimeEnvironment.getApplication());
        SharedPrefManager.putString("shop_api_host", server.url());
        MonocleTestSetupKt.setUpMonocle(server.url() + "/", params -> kotlin.Unit.INSTANCE);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void pickedCategoryNarrowsTheList() throws Exception {
        // As the product page opens its store.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("merchant_id", "M2");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        idle();
        store.findViewById(R.id.store_mc_layout).performClick();
        Intent pick = shadowOf(store).getNextStartedActivity();
        SCActivity categories = Robolectric.buildActivity(SCActivity.class, pick).setup().get();
        ArrayList<View> audio = new ArrayList<>();
        categories.findViewById(R.id.expandable_list).findViewsWithText(audio, "Audio", View.FIND_VIEWS_WITH_TEXT);
        ((View) audio.get(0).getParent()).performClick();
        shadowOf(store).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        idle();

        // The search left out the store category (cust_cid): all 4 of the store's products were listed.
        assertEquals("共2筆", ((TextView) store.findViewById(R.id.store_counts_id)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tappedStoreSearchRowOpensTheStore() throws Exception {
        // As a store search opens its results.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMerchantsResultActivity.class);
        intent.putExtra("search_key", "Kowloon");
        SearchMerchantsResultActivity results = Robolectric.buildActivity(SearchMerchantsResultActivity.class, intent).setup().get();
        idle();
        ListView list = results.findViewById(R.id.search_merchants_result_layout).findViewById(R.id.comp_my_list_view);
        View row = list.getChildAt(0);
        Finger.tap(row);
        idle();

        // The row's focusable check box kept the list from taking the tap: no store opened.
        Intent store = shadowOf(results).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("M2", store.getStringExtra("merchant_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void storeInfoTappedBeforeTheMerchantLoadsOpensOnceItHas() throws Exception {
        // The merchant's answer is held back, as on a slow network.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("merchant_id", "M2");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The store info screen read the merchant before it came: a null pointer crash.
        Finger.tap(store.findViewById(R.id.store_info_id));
        assertNull(shadowOf(store).getNextStartedActivity());

        network.runAll();
        idle();
        Finger.tap(store.findViewById(R.id.store_info_id));
        assertEquals(StoreinfoActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }
}
