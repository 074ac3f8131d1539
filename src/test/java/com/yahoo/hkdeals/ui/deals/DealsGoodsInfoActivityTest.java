package com.yahoo.hkdeals.ui.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.Variant;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The deal checkout opens for the variant chosen (here one whose payment methods the server left
 * out), and its e-code box checks a code with the shop API: a valid code lowers the total, an
 * unknown one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsGoodsInfoActivityTest {
    private final LocalServer server = new LocalServer();
    private DealsGoodsInfoActivity checkout;

    @Before
    public void openCheckout() throws Exception {
        server.start(0);
        // UrlMgr reads the shop host once, when it loads (as AppStart points it).
        SharedPrefManager.putString("shop_api_host", server.url());
        Variant variant = new Variant();
        variant.id = "P101-1";
        variant.parentId = "P101";
        variant.merchantId = "M1";
        variant.property = "DEALS";
        variant.status = "SELLING";
        variant.currentPrice = "128";
        variant.availableQuantity = "40";
        variant.minPurchaseQuantity = "1";
        variant.maxPurchaseQuantity = "4";
        variant.quantity = 1;
        checkout = Robolectric.buildActivity(DealsGoodsInfoActivity.class,
                new DealsGoodsInfoActivityIntentBuilder(variant).build(RuntimeEnvironment.getApplication())).setup().get();
        // The checkout puts the variant in the cart and shows it once the cart is read back.
        for (int i = 0; i < 10 && !checkout.countTv.getText().toString().startsWith("$"); i++) {
            idle();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private String totalAfterCode(String code) throws InterruptedException {
        ((EditText) checkout.findViewById(R.id.use_coupon_ecode_et)).setText(code);
        checkout.findViewById(R.id.use_coupon_apply_bt).performClick();
        idle();
        return checkout.countTv.getText().toString();
    }

    @Test
    public void unknownEcodeIsRefusedAndAValidOneLowersTheTotal() throws Exception {
        assertEquals("$128", totalAfterCode("NOSUCHCODE"));
        assertEquals("The e-code is not valid", ((TextView) checkout.findViewById(R.id.use_coupon_message_tv)).getText().toString());

        assertEquals("$78", totalAfterCode("WELCOME50"));
    }
}
