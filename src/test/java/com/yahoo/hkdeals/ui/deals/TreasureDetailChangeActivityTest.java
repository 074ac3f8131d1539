package com.yahoo.hkdeals.ui.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.BaseProduct;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The product page opens from a home product card (its id and the card's product) and shows the
 * product with its buy buttons on screen; its share button shares the price, the title and the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class TreasureDetailChangeActivityTest {

    private final LocalServer server = new LocalServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensFromAProductCard() throws Exception {
        LoopbackSettings.useConfigStandIn();
        LoopbackSettings.startShopServices(RuntimeEnvironment.getApplication());
        server.start(0);
        // UrlMgr reads the shop host once, when it loads: nothing has loaded it yet.
        SharedPrefManager.putString("shop_api_host", server.url());
        BaseProduct card = new BaseProduct();
        card.id = "P200";
        card.title = "Wireless headphones";
        card.currentPrice = "899";
        card.property = "STORE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailChangeActivity.class);
        intent.putExtra("product_id", card.id);
        intent.putExtra("placeholder_product_item", card);

        TreasureDetailChangeActivity page = Robolectric.buildActivity(TreasureDetailChangeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Wireless headphones", ((TextView) page.findViewById(R.id.treasure_content_tv)).getText().toString());
        assertEquals("$899", ((TextView) page.findViewById(R.id.treasure_original_price_tv)).getText().toString());
        View buy = page.findViewById(R.id.button_purchase_bt);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        assertTrue(at[1] + buy.getHeight() <= page.getWindow().getDecorView().getHeight());
        assertTrue(page.findViewById(R.id.act_treasure_banner_lvp).getHeight() > 0);

        // The share button of the page's own title bar (the last view of the page).
        ViewGroup frame = (ViewGroup) page.findViewById(R.id.fab_back_to_tod_iv).getParent();
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.navigation_bar_right_btn).performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Only $899: Wireless headphones https://hk.shop.yahoo.com/product/P200", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
