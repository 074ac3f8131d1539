/*
 * Turns web links opened in the app into in-app screens. initData reads the link from the
 * launching intent, trims its path with trimPath, and routeByHost picks one route method per host.
 * Most route methods build an Intent straight away and hand it to startRoutedActivity, which may
 * clear the back stack, starts the target and finishes this activity. Category links and
 * order-detail links first fetch data asynchronously and pick the screen in the callback. The
 * route methods read query parameters from the shared deepLinkUri field, so it must be set before
 * any of them runs.
 */
package com.yahoo.hkdeals.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.google.firebase.messaging.RemoteMessage;
import com.yahoo.hkdeals.LoadingActivity;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.NApplication;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.managers.MessageManager;
import com.yahoo.hkdeals.model.notification.NotificationModel;
import com.yahoo.hkdeals.model.request.CategoryRequest;
import com.yahoo.hkdeals.model.request.OrderDetailRequest;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.service.CategoryService;
import com.yahoo.hkdeals.model.service.OrderDetailService;
import com.yahoo.hkdeals.ui.category.FilterBean;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.deals.order.DealOrderDetailActivity;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.ui.store.StoreActivity;
import com.yahoo.hkdeals.ui.store.StoreOrderDetailActivity;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.util.MNCUrlParserUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

/**
 * A pass-through screen with no interactive content: every route that completes finishes it right
 * after starting the real target.
 */
public class DeepLinkActivity extends NActivity {

    /**
     * Values of the "target" query parameter on the app-download redirect path; enum names double
     * as the parameter text, so renaming a constant changes both parsing and generated links.
     */
    private enum TARGET_TYPE {
        offer,
        launch,
        history,
        unknown;

        /**
         * Matches case-insensitively, so "OFFER" and "offer" both give offer; null, empty or
         * unmatched text gives unknown, which routeMobileDealsPath treats like launch.
         */
        public static TARGET_TYPE fromString(String s) {

            if (!TextUtils.isEmpty(s)) {

                for (TARGET_TYPE flag : TARGET_TYPE.values()) {
                    if (flag.name().equalsIgnoreCase(s)) {
                        return flag;
                    }
                }
            }
            return unknown;
        }
    }

    /**
     * Builds https links on the mobile deals host in exactly the shape routeMobileDealsPath
     * parses, so a generated link routes back into this activity. Example:
     * setLandToOffer().setResourceId("42").build() gives path /redirect/app-download with query
     * target=offer&id=42.
     */
    public static class DeeplinkRequestBuilder {

        private URIBuilder uriBuilder;

        /**
         * Path is collected here and set on uriBuilder only in build(), because each setLandTo
         * call appends; calling two of them doubles the path and adds a second target parameter,
         * so call exactly one.
         */
        private StringBuilder pathBuilder;

        public DeeplinkRequestBuilder() {
            this.uriBuilder = new URIBuilder();
            this.pathBuilder = new StringBuilder();
            uriBuilder.setScheme("https").setHost("m.hk.deals.yahoo.com");
        }

        public URI build() throws URISyntaxException {
            return this.uriBuilder.setPath(this.pathBuilder.toString()).build();
        }
        public DeeplinkRequestBuilder setLandToLaunch() {
            this.pathBuilder.append("/redirect/app-download");
            this.uriBuilder.addParameter("target",
                    TARGET_TYPE.launch.name());
            return this;
        }

        public DeeplinkRequestBuilder setLandToMyOrder() {
            this.pathBuilder.append("/redirect/app-download");
            this.uriBuilder.addParameter("target",
                    TARGET_TYPE.history.name());
            return this;
        }

        public DeeplinkRequestBuilder setLandToOffer() {
            this.pathBuilder.append("/redirect/app-download");
            this.uriBuilder.addParameter("target",
                    TARGET_TYPE.offer.name());
            return this;
        }

        /**
         * Read back as "id": a product id for offer, an order id for history.
         */
        public DeeplinkRequestBuilder setResourceId(String id) {
            this.uriBuilder.addParameter("id", id);
            return this;
        }
    }

    /**
     * Defaults to true so that a link opened without extras still resets the back stack; initData
     * may overwrite it.
     */
    private boolean clearActivityStack = true;

    public static final String IS_CLEAR_ACTIVITY_STACK_KEY = "IS_CLEAR_ACTIVITY_STACK";

    /**
     * Set in initData before routing; the route methods and async callbacks read query parameters
     * from it.
     */
    private Uri deepLinkUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        navigationBar.hidden();

        // Exceptions are swallowed so that a bad notification extra cannot stop the activity from
        // being created and routed.
        try {
            Intent intent = getIntent();
            NotificationModel notificationModel = intent.getParcelableExtra("com.yahoo.hkdeals.notification.model");
            RemoteMessage remoteMessage = intent.getParcelableExtra("com.yahoo.hkdeals.notification.remoteMessage");
            // Engagement is logged only when the activity was opened from a notification carrying
            // both extras.
            if (remoteMessage != null && notificationModel != null) {

                MessageManager.logNotificationEngagedEvent(notificationModel.getTitle(), remoteMessage, "open");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initComp() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        try {
            // getExtras() is null when no extras were sent, and the resulting exception keeps the
            // default true. When extras exist but lack the key, Bundle.getBoolean returns false,
            // so the stack is then not cleared.
            clearActivityStack = getIntent().getExtras().getBoolean(IS_CLEAR_ACTIVITY_STACK_KEY);
        }
        catch (Exception e) {
            // do nothing
        }

        deepLinkUri = getIntent().getData();
        Lg.print(TAG, deepLinkUri);

        // The authority selects the site-specific router; a host with no case in routeByHost
        // starts nothing and does not finish this activity.
        String host = deepLinkUri.getAuthority();
        String path = deepLinkUri.getPath();
        routeByHost(host, path);
    }

    /**
     * handles links of mobile deals
     */
    private void routeMobileDealsPath(String path) {

        Intent intent = new Intent();

        // The product id is the last path segment, e.g. "/hong-kong/offer/abc123" gives "abc123".
        if (path.startsWith("/hong-kong/offer/")) { // product
            String productId = path.substring(path.lastIndexOf("/") + 1, path.length());
            intent.setClass(this, TreasureDetailChangeActivity.class);
            intent.putExtra("product_id", productId);
        }
        else if (path.startsWith("/hong-kong/category/")) { // category
            // The category id in the path is not used; the search page opens with a fixed keyword
            // instead.
            intent.setClass(this, MonocleSRPActivity.class);
            MNCSearchConditionData data = new MNCSearchConditionData();
            data.setKeyword("商品");
            intent.putExtra("search_condition", data);
        }
        else {
            switch (path) {
                case "/redirect/app-download":
                    String target = deepLinkUri.getQueryParameter("target");
                    String id = deepLinkUri.getQueryParameter("id");

                    // A missing target falls back to the loading screen, as does an unknown target
                    // through the default case.
                    if (target != null) {
                        switch (DeepLinkActivity.TARGET_TYPE.fromString(target)) {
                            case launch:
                                intent.setClass(this, LoadingActivity.class);
                                break;
                            case history: {
                                // With an order id the screen is chosen only after the order is
                                // fetched, so this method returns without starting anything
                                // itself.
                                if (id != null) {
                                    routeToOrderDetail(id);
                                    return;
                                } else {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.setClass(this, ShoppingRecordActivity.class);
                                }
                                break;
                            }
                            case offer:
                                intent.setClass(this, TreasureDetailChangeActivity.class);
                                // id may be null here when the link has no id parameter; it is
                                // passed through unchanged.
                                intent.putExtra("product_id", id);
                                break;
                            default:
                                intent.setClass(this, LoadingActivity.class);
                                break;
                        }
                    } else {
                        intent.setClass(this, LoadingActivity.class);
                    }
                    break;
                case "/hong-kong":
                case "/":
                default:
                    intent.setClass(this, LoadingActivity.class);
                    break;
            }
        }
        startRoutedActivity(intent);
    }

    /**
     * handles links of the deals site
     */
    private void routeDealsPath(String path) {

        Intent intent = new Intent();

        if (path.startsWith("/hong-kong/offer/")) { // product
            String productId = path.substring(path.lastIndexOf("/") + 1, path.length());
            intent.setClass(this, TreasureDetailChangeActivity.class);
            intent.putExtra("product_id", productId);
        }
        else if (path.startsWith("/hong-kong/category/")) { // category
            // Category links on this host are not routed to a category page and only open the
            // loading screen.
            intent.setClass(this, LoadingActivity.class);
        }
        else {
            switch (path) {
                case "/hong-kong":
                case "/":
                    intent.setClass(this, LoadingActivity.class);
                    break;
                default:
                    if (path.startsWith("/search/product")) {
                        // The whole link, not just its path, is parsed, because the search
                        // condition comes from the query string.
                        MNCSearchConditionData data = MNCUrlParserUtils.handleSearchConditionFromUrlQuery(deepLinkUri.toString());
                        intent.setClass(this, MonocleSRPActivity.class);
                        intent.putExtra("search_condition", data);
                    }
                    else {
                        intent.setClass(this, LoadingActivity.class);
                    }
                    break;
            }
        }
        startRoutedActivity(intent);
    }

    /**
     * handles links of the e-store
     */
    private void routeShopPath(String path) {

        Intent intent = new Intent();

        if (path.startsWith("/shop/")) {
            // Shop slugs may prefix the id with a name, e.g. "/shop/some-name-778" gives "778"; a
            // segment without "-" is used whole.
            String vendorId = path.substring(path.lastIndexOf("/") + 1, path.length());
            if (vendorId.contains("-")) {
                vendorId = vendorId.substring(vendorId.lastIndexOf("-") + 1, vendorId.length());
            }
            intent.setClass(this, StoreActivity.class);
            intent.putExtra("merchant_id", vendorId);

            // Query parameters the link lacks are set as null on the filter.
            FilterBean filterBean = new FilterBean();
            filterBean.setKeyword(deepLinkUri.getQueryParameter("keyword"));
            filterBean.setMaxPriceStr(deepLinkUri.getQueryParameter("maxPrice"));
            filterBean.setMinPriceStr(deepLinkUri.getQueryParameter("minPrice"));
            filterBean.setCid(deepLinkUri.getQueryParameter("customCategory"));
            String sortType = deepLinkUri.getQueryParameter("sortType");
            // A leading "-" selects descending order: "-curp" gives sort curp with desc, "curp"
            // gives asc, and "rel" clears the order. Any other value leaves sort and order unset.
            if (sortType != null) {
                switch (sortType) {
                    case "rel":
                        filterBean.setSortStr("rel");
                        filterBean.setOrderByStr(null);
                        break;
                    case "curp":
                        filterBean.setSortStr("curp");
                        filterBean.setOrderByStr("asc");
                        break;
                    case "-curp":
                        filterBean.setSortStr("curp");
                        filterBean.setOrderByStr("desc");
                        break;
                    case "ptime":
                        filterBean.setSortStr("ptime");
                        filterBean.setOrderByStr("asc");
                        break;
                    case "-ptime":
                        filterBean.setSortStr("ptime");
                        filterBean.setOrderByStr("desc");
                        break;
                }
            }

            intent.putExtra("search_filter", filterBean);
        }
        else if (path.startsWith("/product/")) {
            String productId = path.substring(path.lastIndexOf("/") + 1, path.length());
            productId = extractIdSuffix(productId);
            intent.setClass(this, TreasureDetailChangeActivity.class);
            intent.putExtra("product_id", productId);
        }
        else if (path.startsWith("/category")) {
            // E.g. "/category/phones-123" gives "123"; the screen is started later by the
            // loadCategory callback, hence the early return.
            String categoryId = path.substring(path.lastIndexOf("/") + 1, path.length());
            categoryId = extractIdSuffix(categoryId);
            loadCategory(categoryId);
            return;
        }
        else if (path.equals("/cart")) {
            intent.setClass(this, HomeActivity.class);
            // Opens the home screen on the tab the home activity reads as index 3.
            intent.putExtra("show_home_fragment", 3);
        }
        else if (path.startsWith("/search/product")) {
            Lg.print("DeepLink", "deepLinkUrl:" + deepLinkUri.toString());
            MNCSearchConditionData data = MNCUrlParserUtils.handleSearchConditionFromUrlQuery(deepLinkUri.toString());
            intent.setClass(this, MonocleSRPActivity.class);
            intent.putExtra("search_condition", data);
        }
        else if (path.equals("/shop-search")) {
            MNCSearchConditionData data = MNCUrlParserUtils.handleSearchConditionFromUrlQuery(deepLinkUri.toString());
            intent.setClass(this, MonocleSRPActivity.class);
            intent.putExtra("search_condition", data);
        }
        else {
            intent.setClass(this, LoadingActivity.class);
        }

        startRoutedActivity(intent);
    }

    /**
     * handles link to mobile deals my order
     */
    private void routeSecureMobilePath(String path) {

        Intent intent = new Intent();

        // Only the exact trimmed path "/hong-kong/myorder" opens the order list; other paths go to
        // the loading screen.
        switch (path) {
            case "/hong-kong/myorder":
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(this, ShoppingRecordActivity.class);
                break;
            default:
                intent.setClass(this, LoadingActivity.class);
        }
        startRoutedActivity(intent);
    }

    private void routeSecureDealsPath(String path) {

        // Shares the same path handling as the secure mobile host.
        routeSecureMobilePath(path);
    }

    /**
     * handles link to store order history
     */
    private void routeSecureShopPath(String path) {

        Intent intent = new Intent();

        switch (path) {
            case "/order/history":
                // A ref parameter is treated as an order id and opens that order's detail after it
                // is fetched; without it the order list opens.
                if (deepLinkUri.getQueryParameter("ref") != null) {
                    routeToOrderDetail(deepLinkUri.getQueryParameter("ref"));
                    return;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(this, ShoppingRecordActivity.class);
                break;
            default:
                intent.setClass(this, LoadingActivity.class);
        }
        startRoutedActivity(intent);
    }

    /**
     * handles links to search results of deals items
     */
    private void routeSearchShopPath(String path) {

        Intent intent = new Intent();

        if (path.equals("/search/hkdeals/product") || path.equals("/search/hkbrandstore/product")) {
            // A cid parameter takes precedence over every other search parameter and routes
            // through the category lookup.
            if (deepLinkUri.getQueryParameter("cid") != null) {
                loadCategory(deepLinkUri.getQueryParameter("cid"));
                return;
            }
            MNCSearchConditionData data = MNCUrlParserUtils.handleSearchConditionFromUrlQuery(deepLinkUri.toString());
            intent.setClass(this, MonocleSRPActivity.class);
            intent.putExtra("search_condition", data);
        }
        else {
            intent.setClass(this, LoadingActivity.class);
        }
        startRoutedActivity(intent);
    }

    /**
     * Fetches the category to build a category-scoped search condition. If the callback receives
     * anything but a CateGoryResponse, no screen is started and this activity stays open.
     */
    private void loadCategory(String cid) {

        CategoryService service = new CategoryService();
        service.setId(cid);
        async(new IBasicAsyncTask() {
            @Override
            public void callback(Object obj) {

                if (obj instanceof CateGoryResponse) {
                    Intent intent = new Intent();
                    intent.setClass(DeepLinkActivity.this, MonocleSRPActivity.class);

                    MNCSearchConditionData data = new MNCSearchConditionData();
                    // An unsuccessful response still opens the search page, using a fixed keyword
                    // in place of the category.
                    if (!isHttpSuccess(((CateGoryResponse) obj).resCode, RequestType.GET)) {
                        data.setKeyword("商品");
                    }
                    else {
                        data.setCategory(new MNCCategory.Builder()
                                .setTitle(((CateGoryResponse) obj).name)
                                .setId(((CateGoryResponse) obj).id)
                                .setLevel(((CateGoryResponse) obj).level)
                                .setProductCount(MonocleSRPActivity.DEFAULT_PRODUCT_COUNT)
                                .build());
                    }
                    intent.putExtra("search_condition", data);

                    ((NApplication)getApplication()).clearTopUntilActivity(HomeActivity.class);
                    pushActivity(intent);

                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            }
        }, new CategoryRequest(), service);
    }

    private void routeByHost(String host, String path) {
        // Trimming happens before dispatch so the exact-match cases such as "/cart" and
        // "/order/history" also match links ending in "/".
        path = trimPath(path);

        switch(host) {
            case "m.hk.deals.yahoo.com":
                routeMobileDealsPath(path);
                break;
            case "hk.deals.yahoo.com":
                routeDealsPath(path);
                break;
            case "hk.shop.yahoo.com":
                routeShopPath(path);
                break;
            case "hk.secure.m.deals.yahoo.com":
                routeSecureMobilePath(path);
                break;
            case "hk.secure.deals.yahoo.com":
                routeSecureDealsPath(path);
                break;
            case "hk.secure.shop.yahoo.com":
                routeSecureShopPath(path);
                break;
            case "hk.search.shop.yahoo.com":
                routeSearchShopPath(path);
                break;
        }
    }

    /**
     * Removes one trailing "/" ("/cart/" gives "/cart") and otherwise cuts from the last "/;"
     * onward ("/hong-kong/;x" gives "/hong-kong"). An empty path makes charAt throw, and the catch
     * returns it unchanged.
     */
    private String trimPath(String path) {

        try {
            // Returns at once, so a path with a trailing "/" is not also checked for "/;".
            if (path.charAt(path.length()-1)=='/') {
                return path.substring(0, path.length() - 1);
            }
            if (path.lastIndexOf("/;") > -1) {
                path = path.substring(0, path.lastIndexOf("/;"));
            }
        }
        catch (Exception e) {
            // do nothing
        }

        return path;
    }

    /**
     * Keeps the text after the last "-", e.g. "item-name-456" gives "456"; text without "-" is
     * returned as is.
     */
    private String extractIdSuffix(String originalId) {

        String id = originalId;
        try {
            if (id.contains("-")) {
                id = id.substring(id.lastIndexOf("-") + 1, id.length());
            }
        }
        catch (Exception e) {
            // do nothing
        }

        return id;
    }

    /**
     * Every caller sets a class on the intent first, so getComponent() is non-null here.
     */
    private void startRoutedActivity(Intent intent) {

        if (clearActivityStack) {
            // Going to the loading screen clears every activity, while any other target keeps the
            // home screen beneath it.
            if (intent.getComponent().getClassName().equals(LoadingActivity.class.getName())) {
                ((NApplication) getApplication()).clearAllActivities();
            } else {
                ((NApplication) getApplication()).clearTopUntilActivity(HomeActivity.class);
            }
        }
        pushActivity(intent);

        // Finishing removes this pass-through activity so that Back does not return to it.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Looks up the order to decide between the store and deal detail screens, showing a progress
     * bar until the callback runs.
     */
    private void routeToOrderDetail(String id) {

        OrderDetailRequest request = new OrderDetailRequest();
        OrderDetailService service = new OrderDetailService();
        service.setOrderID(id);

        displayProgressBar();
        async(new IBasicAsyncTask() {

            @Override
            public void callback(Object obj) {

                hiddenProgressBar();
                Intent intent = new Intent();

                // A null result, a failed response code or a non-order response all take the
                // not-found branch.
                if (obj != null && isHttpSuccess(((ServiceResponse) obj).resCode, RequestType.GET)
                        && obj instanceof OrderDetailResponse) {
                    OrderDetailResponse response = (OrderDetailResponse)obj;
                    intent.putExtra(" order_number", response.id);
                    intent.putExtra("merchant_id", response.merchantId);
                    intent.putExtra("variants_item", response.items);
                    // Orders with property "STORE" open the store order screen; any other value,
                    // null included, opens the deal order screen.
                    if ("STORE".equals(response.property)) {
                        intent.setClass(DeepLinkActivity.this, StoreOrderDetailActivity.class);
                    }
                    else {
                        intent.setClass(DeepLinkActivity.this, DealOrderDetailActivity.class);
                    }
                }
                else {
                    // Shows a toast that the order does not exist, then falls back to the home
                    // screen through the same stack rules as other routes.
                    toast("此訂單不存在");
                    intent.setClass(DeepLinkActivity.this, HomeActivity.class);
                }
                startRoutedActivity(intent);
            }
        }, request, service);
    }
}
