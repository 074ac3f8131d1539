package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.pelsanex.core.enums.RequestType;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.ApplicationContextProvider;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.AppStructure;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.service.CreateOrderService;
import com.yahoo.hkdeals.ui.pay.PayOrderActivity;
import com.yahoo.hkdeals.ui.store.StoreOrderDetailActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What is put in the cart comes back when the cart is read, and an order made of the cart's items
 * is shown by the store order screen, through the calls the cart and checkout screens make; the
 * shop-delivery checkout creates its order and opens its payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class CartOrderTest {

    /** A screen of the app: every NActivity offers the cart calls and runs the order services. */
    public static class ShopScreen extends NActivity {
    }

    private final LocalServer server = new LocalServer();
    private ShopScreen screen;

    @Before
    public void setUp() throws Exception {
        // The account that requests read starts the SDKs' config: it is fetched from this machine.
        LoopbackSettings.useConfigStandIn();
        // As NApplication.onCreate does: the context provider first (requests read the account
        // through it), then the preferences and the image loader.
        Method setContext = ApplicationContextProvider.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(null, RuntimeEnvironment.getApplication());
        AppStructure.init(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        server.start(0);
        String shopApi = server.url() + "/api/m/v1";
        UrlMgr.URL_CART_ITEM = shopApi + "/cartItems/";
        UrlMgr.URL_CREATE_ORDER = shopApi + "/orders";
        UrlMgr.URL_ORDER_DETAIL = shopApi + "/orders/";
        UrlMgr.URL_MERCHANT = shopApi + "/merchants";
        UrlMgr.URL_BUYER_INFO = shopApi + "/profiles";
        screen = Robolectric.buildActivity(ShopScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return answer.get();
    }

    private void addToCart(String variantId, String quantity) throws InterruptedException {
        AtomicReference<Boolean> added = new AtomicReference<>();
        screen.operateCartItem(new CartItem(variantId, quantity), RequestType.POST, (success, data) -> added.set(success));
        assertTrue(await(added));
    }

    /** The cart as the cart detail page reads it (its first 30 items). */
    private CartItemResponse readCart() throws InterruptedException {
        AtomicReference<Object> cart = new AtomicReference<>();
        screen.operateCartItem("30", RequestType.GET, false, (success, data) -> cart.set(data));
        return (CartItemResponse) await(cart);
    }

    @Test
    public void addedItemsAreInTheCartWhenItIsRead() throws Exception {
        addToCart("P200-1", "2");
        addToCart("P202-1", "1");
        addToCart("P200-1", "1");

        CartItemResponse cart = readCart();

        assertEquals("2", cart.resultsTotal);
        assertEquals("P200-1", cart.items.get(0).productId);
        assertEquals("3", cart.items.get(0).quantity);
        assertEquals("P202-1", cart.items.get(1).productId);
        assertEquals("1", cart.items.get(1).quantity);
    }

    /** The store order of the cart's items, delivered, as the shop checkout creates it. */
    private CreateOrderResponse orderTheCart() throws InterruptedException {
        CreateOrderRequest order = new CreateOrderRequest();
        order.merchantId = "M2";
        order.shipmentType = "DELIVERY";
        order.buyerInfo = order.new BuyerInfo("91234567", "Tai Man", "Chan", "Kowloon", "1 Nathan Road", "");
        order.items = new ArrayList<>();
        for (CartItem item : readCart().items) {
            order.items.add(order.new OrderItem(item.productId, item.quantity, null));
        }
        JsonRequest json = new JsonRequest();
        json.json = new Gson().toJson(order);

        AtomicReference<Object> created = new AtomicReference<>();
        screen.async(created::set, json, new CreateOrderService());
        return (CreateOrderResponse) await(created);
    }

    @Test
    public void orderOfTheCartIsShownByTheOrderScreen() throws Exception {
        addToCart("P200-2", "2");
        addToCart("P202-1", "1");
        CreateOrderResponse createdOrder = orderTheCart();
        assertEquals("20100", createdOrder.code);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreOrderDetailActivity.class);
        intent.putExtra(" order_number", createdOrder.orderId);
        intent.putExtra("merchant_id", "M2");
        StoreOrderDetailActivity detail = Robolectric.buildActivity(StoreOrderDetailActivity.class, intent).setup().get();
        TextView orderNumber = detail.findViewById(R.id.comp_order_number_tv);
        TextView storeName = detail.findViewById(R.id.comp_store_information_name_tv);
        for (int i = 0; i < 200 && (orderNumber.getText().length() == 0 || storeName.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertEquals(createdOrder.orderId, orderNumber.getText().toString());
        assertEquals("Kowloon Gadgets", storeName.getText().toString());
        assertEquals("待支付", ((TextView) detail.findViewById(R.id.comp_order_detail_status_tv)).getText().toString());
        assertEquals("0", readCart().resultsTotal);
    }

    @Test
    public void paidOrderIsShownByTheSuccessScreen() throws Exception {
        addToCart("P200-1", "2");
        CreateOrderResponse createdOrder = orderTheCart();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessChangeActivity.class);
        intent.putExtra("TYPE", "STORE");
        intent.putExtra(" order_number", createdOrder.orderId);
        PaySuccessChangeActivity success = Robolectric.buildActivity(PaySuccessChangeActivity.class, intent).setup().get();
        TextView orderNumber = success.findViewById(R.id.ordernum_id);
        for (int i = 0; i < 200 && orderNumber.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertEquals(createdOrder.orderId, orderNumber.getText().toString());
        assertEquals("$1798.0", ((TextView) success.findViewById(R.id.price_total_id)).getText().toString());
    }

    @Test
    public void shopCheckoutCreatesTheOrderAndOpensItsPayment() throws Exception {
        Variant variant = new Variant();
        variant.id = "P200-2";
        variant.property = "STORE";
        variant.currentPrice = "100";
        variant.merchantId = "M2";
        variant.merchant = new Merchant();
        variant.merchant.name = "Kowloon Gadgets";
        variant.setQuantity(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayInformationShopActivity.class);
        intent.putExtra("variants_item", new ArrayList<>(Arrays.asList(variant)));
        intent.putExtra("delivery_total_price", "100");
        intent.putExtra("delivery_type", "DELIVERY");
        intent.putExtra("cart_item_num", 1);
        PayInformationShopActivity checkout = Robolectric.buildActivity(PayInformationShopActivity.class, intent).setup().get();
        checkout.surnameEt.setText("Chan");
        checkout.nameEt.setText("Tai Man");
        checkout.phoneNumEt.setText("91234567");
        checkout.sameInfoCb.performClick();
        checkout.areaTv.setText("Kowloon");
        checkout.address1Et.setText("1 Nathan Road");

        checkout.payBt.performClick();
        Intent payment = null;
        for (int i = 0; i < 200 && payment == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            payment = shadowOf(checkout).getNextStartedActivity();
        }

        assertEquals(PayOrderActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("/pay/" + payment.getStringExtra(" order_number"), payment.getStringExtra("pay_url"));
        assertEquals("$100.0", checkout.payPriceTv.getText().toString());
    }
}
