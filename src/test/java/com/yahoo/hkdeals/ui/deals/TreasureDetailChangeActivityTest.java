package com.yahoo.hkdeals.ui.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.BaseProduct;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The product page opens from a home product card (its id and the card's product) and shows the
 * product with its buy buttons on screen, and its description and rules (a deal's delivery text too); its share
 * button shares the price, the title and the link; its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class TreasureDetailChangeActivityTest {

    // One server for the class: UrlMgr reads the shop host once, when it loads.
    private static final LocalServer server = new LocalServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private TreasureDetailChangeActivity open(String id, String title, String price, String property) throws Exception {
        LoopbackSettings.useConfigStandIn();
        LoopbackSettings.startShopServices(RuntimeEnvironment.getApplication());
        SharedPrefManager.putString("shop_api_host", server.url());
        BaseProduct card = new BaseProduct();
        card.id = id;
        card.title = title;
        card.currentPrice = price;
        card.property = property;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailChangeActivity.class);
        intent.putExtra("product_id", card.id);
        intent.putExtra("placeholder_product_item", card);
        return Robolectric.buildActivity(TreasureDetailChangeActivity.class, intent).setup().get();
    }

    @Test
    public void opensFromAProductCard() throws Exception {
        TreasureDetailChangeActivity page = open("P200", "Wireless headphones", "899", "STORE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Wireless headphones", ((TextView) page.findViewById(R.id.treasure_content_tv)).getText().toString());
        assertEquals("$899", ((TextView) page.findViewById(R.id.treasure_original_price_tv)).getText().toString());
        View buy = page.findViewById(R.id.button_purchase_bt);
        int[] at = new int[2];
        buy.getLocationInWindow(at);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        assertTrue(at[1] + buy.getHeight() <= page.getWindow().getDecorView().getHeight());
        assertTrue(page.findViewById(R.id.act_treasure_banner_lvp).getHeight() > 0);
        // The first section's tab is marked as the page opens: it showed no indicator.
        ViewGroup firstTab = (ViewGroup) ((ViewGroup) page.findViewById(R.id.slid_tab_title_ll)).getChildAt(0);
        assertTrue(firstTab.getChildAt(1).isShown());

        // The share button of the page's own title bar (the last view of the page).
        ViewGroup frame = (ViewGroup) page.findViewById(R.id.fab_back_to_tod_iv).getParent();
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.navigation_bar_right_btn).performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Only $899: Wireless headphones https://hk.shop.yahoo.com/product/P200", share.getStringExtra(Intent.EXTRA_TEXT));

        // Its left button shows the back arrow (it showed nothing) and closes the page.
        TextView back = frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.navigation_bar_left_btn);
        assertTrue(back.isShown() && back.getCompoundDrawables()[0] != null);
        back.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void showsTheDescriptionAndTheRules() throws Exception {
        TreasureDetailChangeActivity page = open("P100", "Dim sum lunch for two", "198", "DEALS");
        WebView rules = page.findViewById(R.id.treasure_rule_wv);
        for (int i = 0; i < 200 && shadowOf(rules).getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The server's answer had no highlight or disclaimer: both read "null".
        assertTrue(shadowOf((WebView) page.findViewById(R.id.slid_introduce_wv)).getLastLoadDataWithBaseURL().data.contains(
                "\"><p>Eight dim sum dishes and Chinese tea for two.</p>Dim sum lunch for two from Harbour Eats</div>"));
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("\"><p>Book one day ahead."));
    }

    @Test
    public void dealShowsItsOwnDeliveryText() throws Exception {
        for (String[] deal : new String[][]{{"P100", "E-coupon by e-mail once paid; show it at Harbour Eats Central or Harbour City."},
                {"P300", "E-coupon by e-mail once paid; show it at Island Spa in Wan Chai."}}) {
            ViewGroup delivery = open(deal[0], "", "0", "DEALS").findViewById(R.id.ship_rule_ll);
            for (int i = 0; i < 200 && delivery.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // The catalogue's deals had no delivery text: the Delivery row was blank.
            assertEquals(deal[1], ((TextView) delivery.getChildAt(0)).getText().toString());
        }
    }
}
