package com.yahoo.hkdeals.ui.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.response.Variant;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The deal checkout opens for the variant chosen (here one whose payment methods the server left
 * out), and its e-code box checks a code with the shop API: a valid code lowers the total, an
 * unknown one (or a store's own on another store's deal) is refused; with the merchant's payment
 * methods, a valid code leaves the ones it allows.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsGoodsInfoActivityTest {
    // One server for the class: UrlMgr reads the shop host once, when it loads (as AppStart points it).
    private static final LocalServer server = new LocalServer();
    private DealsGoodsInfoActivity checkout;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(0);
    }

    /** The checkout of a variant of Harbour Eats with these payment methods (null: the server left them out). */
    private void openCheckout(String id, String price, String[] paymentMethods) throws Exception {
        SharedPrefManager.putString("shop_api_host", server.url());
        Variant variant = new Variant();
        variant.id = id;
        variant.parentId = id.substring(0, 4);
        variant.merchantId = "M1";
        variant.property = "DEALS";
        variant.status = "SELLING";
        variant.currentPrice = price;
        variant.availableQuantity = "40";
        variant.minPurchaseQuantity = "1";
        variant.maxPurchaseQuantity = "4";
        variant.quantity = 1;
        variant.paymentMethods = paymentMethods;
        checkout = Robolectric.buildActivity(DealsGoodsInfoActivity.class,
                new DealsGoodsInfoActivityIntentBuilder(variant).build(RuntimeEnvironment.getApplication())).setup().get();
        // The checkout puts the variant in the cart and shows it once the cart is read back.
        for (int i = 0; i < 10 && !checkout.countTv.getText().toString().startsWith("$"); i++) {
            idle();
        }
    }

    @AfterClass
    public static void stopServer() {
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
        openCheckout("P101-1", "128", null);
        assertEquals("$128", totalAfterCode("NOSUCHCODE"));
        assertEquals("The e-code is not valid", ((TextView) checkout.findViewById(R.id.use_coupon_message_tv)).getText().toString());
        // GADGET100 is Kowloon Gadgets' own code: it lowered another store's deal too, to $28.
        assertEquals("$128", totalAfterCode("GADGET100"));
        assertEquals("The e-code is not valid", ((TextView) checkout.findViewById(R.id.use_coupon_message_tv)).getText().toString());

        assertEquals("$78", totalAfterCode("WELCOME50"));
    }

    @Test
    public void validEcodeLeavesItsPaymentMethodsToPayWith() throws Exception {
        openCheckout("P100-1", "198", new String[]{"VISA", "Master", "OCTOPUS"});

        assertEquals("$148", totalAfterCode("WELCOME50"));
        // The code named no card type of the card option: every option was disabled, and Payment.
        assertTrue(checkout.payBt.isEnabled());
    }
}
