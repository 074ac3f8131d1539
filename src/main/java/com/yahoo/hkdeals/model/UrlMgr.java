package com.yahoo.hkdeals.model;

import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.utils.EnvironmentUtils;

/**
 * All API for all modules
 */
public class UrlMgr {
    private static final String YQLHost;

    /**
     * url prefix
     */
    public static String service;

    /**
     * url prefix
     */
    public static String service_B;

    /**
     * URL for get cookie
     */
    public static String URL_GET_COOK;

    /**
     * URL for get product's detail
     */
    public static String URL_PRODUCT;

    /**
     * URL for get product's variants
     */
    public static String URL_VARIANTS;

    /**
     * URL for get cart's items
     */
    public static String URL_CART_ITEM;

    /**
     * URL for commit order
     */
    public static String URL_CREATE_ORDER;

    /**
     * URL for get order's detail
     */
    public static String URL_ORDER_DETAIL;

    /**
     * URL for ecode
     */
    public static String URL_ECODE;

    /**
     * WSSID for user
     */
    public static String URL_WSSID;

    /**
     * URL for merchants
     */
    public static String URL_MERCHANT;

    /**
     * PATCH for cancel order
     */
    public static String URL_ORDER_OPERATE;

    /**
     * URL for update or get user's information
     */
    public static String URL_BUYER_INFO;

    public static String URL_LIKES;

    public static String URL_CATEGORY;

    public static String URL_HOT_KEY;

    public static String URL_SEARCH;

    public static String URL_AD_BANNER;
    public static String URL_LAND_COLLECTION;

    public static String URL_UPDATE_VERSION;

    public static String URL_PAYMENT;

    static {
        // The host is chosen once, at class load. Release builds always use production. Changing
        // "staging_api" later has no effect until the process restarts.
        boolean isRelease = EnvironmentUtils.isRelease();
        boolean isTest = !isRelease && SharedPrefManager.getBoolean("staging_api", false);
        // service serves catalog endpoints. service_B is the secure host for orders, ecodes,
        // profiles and payments.
        service = isTest ? "https://hk-stage.shop.yahoo.com/api/m/v1" : "https://hk.shop.yahoo.com/api/m/v1";
        service_B = isTest ? "https://hk-stage.secure.shop.yahoo.com/api/m/v1" : "https://hk.secure.shop.yahoo.com/api/m/v1";
        // A run against a local shop API sets "shop_api_host" (e.g. "http://127.0.0.1:8080") before
        // this class loads; both shop hosts and the search (YQL) host then point there. Unset, the hosts above stay.
        String shopApiHost = SharedPrefManager.getString("shop_api_host", "");
        if (!shopApiHost.isEmpty()) {
            service = shopApiHost + "/api/m/v1";
            service_B = shopApiHost + "/api/m/v1";
        }
        YQLHost = !shopApiHost.isEmpty() ? shopApiHost + "/v1/public/yql" : isTest ? "https://development-ecsearch.yql.yahoo.com:4443/v1/public/yql" : "https://ecsearch.yql.yahoo.com/v1/public/yql";

        // Paths ending in "/" expect an id appended. For example, URL_PRODUCT + "123" gives
        // ".../products/123".
        URL_PRODUCT = service + "/products/";
        URL_VARIANTS = service + "/variants";
        URL_CART_ITEM = service + "/cartItems/";
        URL_CREATE_ORDER = service_B + "/orders";
        URL_ORDER_DETAIL = service_B + "/orders/";
        URL_ECODE = service_B + "/ecodes/";
        URL_WSSID = service + "/wssid";
        URL_MERCHANT = service + "/merchants";
        // Same URL as URL_CREATE_ORDER.
        URL_ORDER_OPERATE = service_B + "/orders";
        URL_BUYER_INFO = service_B + "/profiles";
        URL_LIKES = service + "/likes";
        URL_CATEGORY = service + "/categories/";
        URL_HOT_KEY = service + "/hotKeywords";
        // Search goes to the YQL host, not the shop API.
        URL_SEARCH = YQLHost;
        URL_AD_BANNER = service + "/adBanners";
        URL_LAND_COLLECTION = service + "/landingCollections";
        URL_UPDATE_VERSION = service + "/yahooappversion";
        // This is a format pattern. String.format(URL_PAYMENT, "A1") gives
        // ".../orders/A1/payments".
        URL_PAYMENT = service_B + "/orders/%s/payments";
    }

}
