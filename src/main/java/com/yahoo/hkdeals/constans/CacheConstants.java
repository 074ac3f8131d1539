/*
 * Key names, one string per cached value, covering category and search settings, session data
 * (wssid, cookie, its time, share cache way) and buyer and receiver contact fields; the interface
 * only declares them.
 */
package com.yahoo.hkdeals.constans;

/**
 * 本類 定義對象存儲在SharedPreferences中的 常量 屬性
 */
public interface CacheConstants {

    String CATEGORY_IDS = "category_ids";
    String SEARCH_ENVIRONMENT = "search_environment";

    String WSSID = "wssid";
    String SHARE_CACHE_WAY = "share_cache_way";
    String COOKIE = "cookie";
    String WSSID_TIME = "wssid_time";

    String BUYER_INFO = "buyer_info";
    String BUYER_FIRST_NAME = "buyer_first_name";
    String BUYER_LAST_NAME = "buyer_last_name";
    String isFlipped = "is_flipped";
    String BUYER_PHONE = "buyer_phone";
    String RECEIVER_FIRST_NAME = "receiver_first_name";
    String RECEIVER_LAST_NAME = "receiver_last_name";
    String RECEIVER_PHONE = "receiver_phone";

    //用於控制API請求環境 的緩存key
    String STAGING_API = "staging_api";
}
