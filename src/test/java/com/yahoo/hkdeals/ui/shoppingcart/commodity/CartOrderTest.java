/*
 * Robolectric tests of the cart, checkout, order and payment flows against a LocalServer, run
 * under the LoopbackSettings application. setUp starts the shop services in the application's
 * order, starts the server on a free port, points the UrlMgr endpoints these tests use at it, and
 * builds a bare NActivity subclass whose cart and async calls send the requests. The helpers build
 * on one another: addToCart and readCart go through operateCartItem, orderTheCartFrom reads the
 * cart and posts an order made from its items, and orderScreen and started wait for a screen to
 * fill or for the next activity launch. Each wait loop advances the main looper 10 ms and sleeps
 * 10 ms per tick, for at most 200 ticks.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelsanex.core.enums.RequestType;

import com.google.gson.Gson;
import com.yahoo.android.yconfig.LoopbackSettings;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.Finger;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.request.PaymentRequest;
import com.yahoo.hkdeals.model.request.ProductRequest;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.service.CreateOrderService;
import com.yahoo.hkdeals.model.service.PaymentService;
import com.yahoo.hkdeals.model.service.ProductService;
import com.yahoo.hkdeals.ui.deals.order.DealOrderDetailActivity;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.ui.pay.PayOrderActivity;
import com.yahoo.hkdeals.ui.store.StoreOrderDetailActivity;
import com.yahoo.hkdeals.utils.MobilePaymentManager;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What is put in the cart comes back when the cart is read (the Cart tab's read lists every item,
 * grouped by store), and an order made of the cart's items is shown by the store order screen,
 * through the calls the cart and checkout screens make; the shop-delivery checkout creates its
 * order and opens its payment, whose page sends the buyer back unpaid; a cancelled payment shows
 * the order as failed; a self pick-up order shows the pick-up place chosen at its checkout; an
 * order names its shipment; a store's own e-code takes nothing off another store's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoopbackSettings.class)
public class CartOrderTest {

    /** A screen of the app: every NActivity offers the cart calls and runs the order services. */
    public static class ShopScreen extends NActivity {
    }

    private final LocalServer server = new LocalServer();
    /**
     * Built in setUp and shared by the helpers, which send their requests through it.
     */
    private ShopScreen screen;

    @Before
    public void setUp() throws Exception {
        // The account that requests read starts the SDKs' config: it is fetched from this machine.
        LoopbackSettings.useConfigStandIn();
        // As NApplication.onCreate does: the context provider first (requests read the account
        // through it), then the preferences, the image loader and the payment manager.
        LoopbackSettings.startShopServices(RuntimeEnvironment.getApplication());
        MobilePaymentManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port; the endpoints below can only be set once url() knows it.
        server.start(0);
        String shopApi = server.url() + "/api/m/v1";
        // Each endpoint is overwritten with the local base. URL_PAYMENT keeps a %s format
        // placeholder where an order id sits in the path, so order "X" would give
        // ".../orders/X/payments".
        UrlMgr.URL_CART_ITEM = shopApi + "/cartItems/";
        UrlMgr.URL_CREATE_ORDER = shopApi + "/orders";
        UrlMgr.URL_ORDER_DETAIL = shopApi + "/orders/";
        UrlMgr.URL_ORDER_OPERATE = shopApi + "/orders";
        UrlMgr.URL_MERCHANT = shopApi + "/merchants";
        UrlMgr.URL_PRODUCT = shopApi + "/products/";
        UrlMgr.URL_VARIANTS = shopApi + "/variants";
        UrlMgr.URL_BUYER_INFO = shopApi + "/profiles";
        UrlMgr.URL_PAYMENT = shopApi + "/orders/%s/payments";
        // The screen is built last, so any request it makes while starting already sees the local
        // endpoints.
        screen = Robolectric.buildActivity(ShopScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idleFor runs main-looper tasks due within each 10 ms step, and the sleep gives the request
     * threads real time to post their answers. The result is null if nothing arrives within 200
     * ticks.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return answer.get();
    }

    private void addToCart(String variantId, String quantity) throws InterruptedException {
        AtomicReference<Boolean> added = new AtomicReference<>();
        // Posts a single item with its quantity as a string and fails the test unless the callback
        // reports success.
        screen.operateCartItem(new CartItem(variantId, quantity), RequestType.POST, (success, data) -> added.set(success));
        assertTrue(await(added));
    }

    /** The cart as the cart detail page reads it (its first 30 items). */
    private CartItemResponse readCart() throws InterruptedException {
        AtomicReference<Object> cart = new AtomicReference<>();
        // The callback stores the reply data rather than the success flag; the caller casts it to
        // CartItemResponse.
        screen.operateCartItem("30", RequestType.GET, false, (success, data) -> cart.set(data));
        return (CartItemResponse) await(cart);
    }

    @Test
    public void addedItemsAreInTheCartWhenItIsRead() throws Exception {
        // P200-1 is added twice, 2 then 1, so the read shows one line with quantity "3". With
        // P202-1 that makes two distinct items, hence resultsTotal "2"; all these values are
        // strings.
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
    private CreateOrderResponse orderTheCart(String... ecodes) throws InterruptedException {
        // Store M2, home delivery with shipment "S1", and any e-codes given.
        return orderTheCartFrom("M2", "DELIVERY", "S1", ecodes);
    }

    private CreateOrderResponse orderTheCartFrom(String merchantId, String shipmentType, String shipmentId, String... ecodes) throws InterruptedException {
        CreateOrderRequest order = new CreateOrderRequest();
        // The discount list is built even with no e-codes, so the request then carries an empty
        // list. Discount, BuyerInfo and OrderItem are inner classes, which is why each is created
        // through order.new.
        order.discounts = new ArrayList<>();
        for (String ecode : ecodes) {
            order.discounts.add(order.new Discount("ECODE", ecode));
        }
        order.merchantId = merchantId;
        order.shipmentType = shipmentType;
        order.shipmentId = shipmentId;
        order.buyerInfo = order.new BuyerInfo("91234567", "Tai Man", "Chan", "Kowloon", "1 Nathan Road", "");
        order.items = new ArrayList<>();
        // The order's items are copied from the cart as the server reports it at this moment,
        // variant id and quantity each, with a null third argument.
        for (CartItem item : readCart().items) {
            order.items.add(order.new OrderItem(item.productId, item.quantity, null));
        }
        JsonRequest json = new JsonRequest();
        // The order goes out as Gson-serialised JSON held by a JsonRequest; the service sends that
        // text.
        json.json = new Gson().toJson(order);

        AtomicReference<Object> created = new AtomicReference<>();
        // async hands the service's reply to created::set on completion; await then polls for it.
        screen.async(created::set, json, new CreateOrderService());
        return (CreateOrderResponse) await(created);
    }

    @Test
    public void orderOfTheCartIsShownByTheOrderScreen() throws Exception {
        addToCart("P200-2", "2");
        addToCart("P202-1", "1");
        CreateOrderResponse createdOrder = orderTheCart();
        assertEquals("20100", createdOrder.code);

        StoreOrderDetailActivity detail = orderScreen(createdOrder.orderId);

        assertEquals(createdOrder.orderId, ((TextView) detail.findViewById(R.id.comp_order_number_tv)).getText().toString());
        assertEquals("Kowloon Gadgets", ((TextView) detail.findViewById(R.id.comp_store_information_name_tv)).getText().toString());
        assertEquals("待支付", ((TextView) detail.findViewById(R.id.comp_order_detail_status_tv)).getText().toString());
        // Two rows and their dividers, once (the store's answer bound them again after the order's).
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.comp_shopping_data_lv)).getChildCount());
        // The server's cart reads as empty once an order has been created from it.
        assertEquals("0", readCart().resultsTotal);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void orderRowOpensItsOwnProduct() throws Exception {
        addToCart("P200-2", "2");
        addToCart("P202-1", "1");
        StoreOrderDetailActivity detail = orderScreen(orderTheCart().orderId);
        // The tap goes to the title of the first order row, which holds P200-2, the first item
        // added.
        Finger.tap(((ViewGroup) detail.findViewById(R.id.comp_shopping_data_lv)).getChildAt(0).findViewById(R.id.item_shop_detail_title_tv));
        // One listener served every row, holding the last row's product: P202-1 opened.
        assertEquals("P200-2", started(detail).getStringExtra("product_id"));
    }

    @Test
    public void homeDeliveryOrderNamesItsShipmentBesideTheFee() throws Exception {
        addToCart("P202-1", "1");
        StoreOrderDetailActivity detail = orderScreen(orderTheCart().orderId);
        // The order kept no shipment name: the fee line read "$30" with a blank name.
        assertEquals("Home delivery", ((TextView) detail.findViewById(R.id.comp_shopping_delivery_tv)).getText().toString());
        // Both the fee line and the delivery-method line must carry the shipment's name.
        assertEquals("Home delivery", ((TextView) detail.findViewById(R.id.comp_delivery_method_tv)).getText().toString());
    }

    @Test
    public void storesOwnEcodeTakesNothingOffAnotherStoresOrder() throws Exception {
        // The cart holds only P300-1, yet the order is still created for store M2 with that
        // store's e-code.
        addToCart("P300-1", "1");
        StoreOrderDetailActivity detail = orderScreen(orderTheCart("GADGET100").orderId);
        // GADGET100 is Kowloon Gadgets' own code: it took $100 off Island Spa's massage too ($318).
        assertEquals("$418", ((TextView) detail.findViewById(R.id.comp_order_price_tv)).getText().toString());
    }

    @Test
    public void unpaidDealOrderShowsItsCouponsPeriod() throws Exception {
        addToCart("P101-1", "2");
        // The order-number extra key begins with a space; this test and the screens spell it the
        // same way, and it must match exactly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealOrderDetailActivity.class);
        // As the deal checkout sends a self pick-up.
        intent.putExtra(" order_number", orderTheCartFrom("M1", "SELF_PICKUP", "1").orderId);
        // The coupon period shows once the order has loaded, so the wait polls for non-empty text.
        intent.putExtra("merchant_id", "M1");
        DealOrderDetailActivity detail = Robolectric.buildActivity(DealOrderDetailActivity.class, intent).setup().get();
        TextView period = detail.findViewById(R.id.comp_discount_effective_date_tv);
        for (int i = 0; i < 200 && period.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A pending order's coupons wait for the payment; the server answered none and the screen threw.
        assertTrue(period.getText().toString().endsWith(" - 31/05/2027"));
        // The server knew the catalogue's shipment ids only: the method's name was blank.
        assertEquals("Self pick-up", ((TextView) detail.findViewById(R.id.comp_delivery_method_tv)).getText().toString());
    }

    @Test
    public void paidOrderIsShownByTheSuccessScreen() throws Exception {
        addToCart("P202-1", "1");
        // This order carries the e-code, so the success screen has a discount row to show.
        CreateOrderResponse createdOrder = orderTheCart("GADGET100");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessChangeActivity.class);
        // "STORE" selects the store-order variant of the success screen.
        intent.putExtra("TYPE", "STORE");
        intent.putExtra(" order_number", createdOrder.orderId);
        PaySuccessChangeActivity success = Robolectric.buildActivity(PaySuccessChangeActivity.class, intent).setup().get();
        TextView orderNumber = success.findViewById(R.id.ordernum_id);
        TextView email = success.findViewById(R.id.email_id);
        // Both fields come from separate answers (the order and the buyer's profile), so the wait
        // runs until both are filled.
        for (int i = 0; i < 200 && (orderNumber.getText().length() == 0 || email.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertEquals(createdOrder.orderId, orderNumber.getText().toString());
        // The home delivery's fee, from its rules, was dropped: $0.0 and $159.0.
        assertEquals("$30.0", ((TextView) success.findViewById(R.id.price_freight_id)).getText().toString());
        // The order kept no e-code discount, so its row was hidden beside the lowered total.
        assertEquals("-$100.0", ((TextView) success.findViewById(R.id.price_yahoo_favorable_id)).getText().toString());
        // The figures agree: a $159.0 item plus the $30.0 fee less the $100.0 e-code gives $89.0.
        assertEquals("$89.0", ((TextView) success.findViewById(R.id.price_total_id)).getText().toString());
        // The buyer's profile had no e-mail: "Confirmation sent to" was blank.
        assertEquals("taiman.chan@example.com", email.getText().toString());
    }

    /** The store order screen once it shows the order. */
    private StoreOrderDetailActivity orderScreen(String orderId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreOrderDetailActivity.class);
        intent.putExtra(" order_number", orderId);
        // The merchant is fixed to M2, the store that orderTheCart uses.
        intent.putExtra("merchant_id", "M2");
        StoreOrderDetailActivity detail = Robolectric.buildActivity(StoreOrderDetailActivity.class, intent).setup().get();
        TextView orderNumber = detail.findViewById(R.id.comp_order_number_tv);
        TextView storeName = detail.findViewById(R.id.comp_store_information_name_tv);
        // The wait ends once the order number and the store name are both non-empty; the screen is
        // returned even if they never fill.
        for (int i = 0; i < 200 && (orderNumber.getText().length() == 0 || storeName.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return detail;
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // getNextStartedActivity removes the intent it returns, so successive calls see
            // successive launches. The loop returns null if nothing starts within 200 ticks.
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void cartTabReadsEveryItemGroupedByStore() throws Exception {
        addToCart("P200-1", "1");
        addToCart("P202-1", "2");
        AtomicReference<Object> cart = new AtomicReference<>();
        // "0" is passed as the count, unlike readCart's "30", and must still return every item
        // with its store as group id.
        screen.operateCartItem("0", RequestType.GET, false, (success, data) -> cart.set(data));
        CartItemResponse read = (CartItemResponse) await(cart);

        assertEquals(2, read.items.size());
        assertEquals("M2", read.items.get(0).groupId);
        assertEquals("M2", read.items.get(1).groupId);
    }

    @Test
    public void storeCartOpensWithItsCartAndBuyLaterPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityShoppingcartListActivity.class);
        intent.putExtra("cart_variants_item_shop_id", "M2");
        // Opened with only a store id and no item, the cart must still build both pages.
        CommodityShoppingcartListActivity cart = Robolectric.buildActivity(CommodityShoppingcartListActivity.class, intent).setup().get();

        assertEquals(2, ((ViewPager) cart.findViewById(R.id.c_shoppingcart_viewpager)).getAdapter().getCount());
    }

    @Test
    public void freightDetailListsTheCartsItems() throws Exception {
        addToCart("P200-1", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityShoppingcartListActivity.class);
        intent.putExtra("cart_variants_item_id", "P200-1");
        intent.putExtra("cart_variants_item_shop_id", "M2");
        CommodityShoppingcartListActivity cart = Robolectric.buildActivity(CommodityShoppingcartListActivity.class, intent).setup().get();
        TextView calculation = null;
        // The fee view is looked up again on every tick, because it may not be inflated or shown
        // until the cart has loaded.
        for (int i = 0; i < 200 && (calculation == null || !calculation.isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            calculation = cart.findViewById(R.id.fee_count_way_tv);
        }
        calculation.performClick();
        // Idling lets the click's dialog show, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();

        // The server's images had no thumbnail scheme, which each row reads: the dialog threw.
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_product_lv)
                .findViewsWithText(rows, "Wireless headphones - Black", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
    }

    @Test
    public void productReplyGivesTheProductWithItsVariantsOptions() throws Exception {
        ProductRequest request = new ProductRequest();
        request.id = "P200";
        AtomicReference<Object> reply = new AtomicReference<>();
        screen.async(reply::set, request, new ProductService(RequestType.GET));
        ProductResponse product = (ProductResponse) await(reply);

        assertEquals("Wireless headphones", product.title);
        // The second variant's option value and the first option's second value share the id
        // "P200-2", which ties each variant to the option value that selects it.
        assertEquals("P200-2", product.variants.get(1).optionValues.get(0).id);
        assertEquals("P200-2", product.options.get(0).values.get(1).id);
    }

    private PayInformationShopActivity openShopCheckout() {
        // Defaults: one P200-2 at 100, a total of 100 and no fee.
        return openShopCheckout("100", 1, "100", 0);
    }

    private PayInformationShopActivity openShopCheckout(String price, int quantity, String total, float fee) {
        // A single store variant with its merchant is built as the checkout receives it from the
        // cart, then passed in the "variants_item" extra alongside the totals and delivery type.
        Variant variant = new Variant();
        variant.id = "P200-2";
        variant.property = "STORE";
        variant.currentPrice = price;
        variant.merchantId = "M2";
        variant.merchant = new Merchant();
        variant.merchant.name = "Kowloon Gadgets";
        variant.setQuantity(quantity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayInformationShopActivity.class);
        intent.putExtra("variants_item", new ArrayList<>(Arrays.asList(variant)));
        intent.putExtra("delivery_total_price", total);
        intent.putExtra("delivery_total_fee", fee);
        intent.putExtra("delivery_type", "DELIVERY");
        intent.putExtra("cart_item_num", 1);
        return Robolectric.buildActivity(PayInformationShopActivity.class, intent).setup().get();
    }

    @Test
    public void shopCheckoutShowsExactSumsOfPricesWithCents() {
        // Worked: 4.1 x 3 = 12.3 for the row, and 12.3 + 15.6 = 27.9 for the total.
        PayInformationShopActivity checkout = openShopCheckout("4.1", 3, "12.3", 15.6f);
        // Float arithmetic showed $12.299999 for the row and $27.900002 for the total.
        assertEquals("$12.3", ((TextView) checkout.commodityLv.getItemViewAt(0).findViewById(R.id.price_tv)).getText().toString());
        assertEquals("$27.9", checkout.payPriceTv.getText().toString());
    }

    @Test
    public void shopCheckoutWithoutTheSurnameAsksForTheSurname() {
        PayInformationShopActivity checkout = openShopCheckout();
        // Everything except the surname is filled, so the toast must name the surname.
        checkout.nameEt.setText("Tai Man");
        checkout.phoneNumEt.setText("91234567");
        checkout.sameInfoCb.performClick();

        checkout.payBt.performClick();

        assertEquals("個人姓不可留白", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopCheckoutRefusesANumberThatIsNoMobileNumber() {
        PayInformationShopActivity checkout = openShopCheckout();
        checkout.surnameEt.setText("Chan");
        checkout.nameEt.setText("Tai Man");
        // "12345678" has eight digits but starts with 1.
        checkout.phoneNumEt.setText("12345678");
        checkout.sameInfoCb.performClick();

        checkout.payBt.performClick();

        assertEquals("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼", ShadowToast.getTextOfLatestToast());
    }

    /** The shop checkout filled in and sent. */
    private PayInformationShopActivity checkout() {
        // Every required field is filled; payBt then starts the order request, and its result is
        // observed later through started().
        PayInformationShopActivity checkout = openShopCheckout();
        checkout.surnameEt.setText("Chan");
        checkout.nameEt.setText("Tai Man");
        checkout.phoneNumEt.setText("91234567");
        checkout.sameInfoCb.performClick();
        checkout.areaTv.setText("Kowloon");
        checkout.address1Et.setText("1 Nathan Road");

        checkout.payBt.performClick();
        return checkout;
    }

    @Test
    public void shopCheckoutCreatesTheOrderAndOpensItsPayment() throws Exception {
        PayInformationShopActivity checkout = checkout();
        Intent payment = started(checkout);

        assertEquals(PayOrderActivity.class.getName(), payment.getComponent().getClassName());
        // The payment intent must carry the pay page URL on the local server, built from its own
        // order number. $100.0 is one item at 100 with no fee.
        assertEquals(server.url() + "/pay/" + payment.getStringExtra(" order_number"), payment.getStringExtra("pay_url"));
        assertEquals("$100.0", checkout.payPriceTv.getText().toString());
    }

    @Test
    public void selfPickUpOrderShowsItsPickUpPlace() throws Exception {
        Variant variant = new Variant();
        variant.id = "P202-1";
        variant.property = "STORE";
        variant.currentPrice = "159";
        variant.merchantId = "M2";
        variant.merchant = new Merchant();
        // One pick-up location, "L21", is attached to the variant, and the checkout must send it
        // with the order.
        variant.locations = new ArrayList<>(Arrays.asList(new Location()));
        variant.locations.get(0).id = "L21";
        variant.setQuantity(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayInformationSelfActivity.class);
        intent.putExtra("variants_item", new ArrayList<>(Arrays.asList(variant)));
        intent.putExtra("delivery_total_price", "159");
        intent.putExtra("delivery_type", "SELF_PICKUP");
        intent.putExtra("delivery_ship_id", "S2");
        PayInformationSelfActivity checkout = Robolectric.buildActivity(PayInformationSelfActivity.class, intent).setup().get();
        checkout.phoneNumEt.setText("91234567");
        checkout.payBt.performClick();

        // The order number comes from the payment screen the checkout started, so the whole chain
        // from checkout to payment to order screen is exercised.
        StoreOrderDetailActivity detail = orderScreen(started(checkout).getStringExtra(" order_number"));
        assertEquals("8 Nathan Road, Tsim Sha Tsui", ((TextView) detail.findViewById(R.id.item_shop_detail_address_tv)).getText().toString());
        assertEquals("Self pick-up", ((TextView) detail.findViewById(R.id.comp_shopping_delivery_tv)).getText().toString());
    }

    @Test
    public void payPageSendsTheBuyerBackUnpaid() throws Exception {
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, started(checkout())).setup().get();
        WebView web = pay.findViewById(R.id.pay_order_web_view);
        // As the web view does: it loads the pay page and hands where the page leads to the screen.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects not followed, the pay page's redirect response stays readable, and
        // getHeaderField performs the request and returns its Location.
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));

        assertEquals(PayFailActivity.class.getName(), started(pay).getComponent().getClassName());
    }

    @Test
    public void cancelledPaymentShowsTheOrderAsFailed() throws Exception {
        Intent payment = started(checkout());
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, payment).setup().get();
        // Back on the payment screen asks for confirmation; button1 confirms leaving unpaid.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_button1).performClick();
        assertEquals(PayFailActivity.class.getName(), started(pay).getComponent().getClassName());

        // The same order number is read back from the payment intent, so the order screen shows
        // the order that was just cancelled.
        StoreOrderDetailActivity detail = orderScreen(payment.getStringExtra(" order_number"));
        assertEquals("付款失敗", ((TextView) detail.findViewById(R.id.comp_order_detail_status_tv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myOrdersRowOpensItsOrderAndTheNoMoreItemsRowTakesNoTap() throws Exception {
        addToCart("P200-1", "1");
        // The order is paid through the payment service with a token before My Orders is opened;
        // the reply is awaited but not checked.
        PaymentService pay = new PaymentService();
        pay.setOrderId(orderTheCart().orderId);
        PaymentRequest payment = new PaymentRequest();
        payment.paymentToken = "token";
        AtomicReference<Object> paid = new AtomicReference<>();
        screen.async(paid::set, payment, pay);
        await(paid);
        ShoppingRecordActivity orders = Robolectric.buildActivity(ShoppingRecordActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.buy_record_id).findViewById(R.id.comp_my_list_view);
        // The spacer header, the order and the "No more items" footer.
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        // Child 1 is the order row, between the spacer header at 0 and the footer at 2.
        Finger.tap(list.getChildAt(1));
        assertEquals(StoreOrderDetailActivity.class.getName(), started(orders).getComponent().getClassName());
        // The "No more items" footer was a selectable row: its tap read the order after the last and threw.
        Finger.tap(list.getChildAt(2));
        // started() already removed the earlier launch, so null here means the footer tap started
        // nothing.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }
}
