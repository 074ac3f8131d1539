/*
 * Fixed configuration strings: share title, text and URL, app ids and keys for Facebook, QQ and
 * WeChat, a test cookie, and the apk file name, folder and package name used for downloads.
 */
package com.yahoo.hkdeals.constans;

/**
 * 本類 定義配置的 靜態常量屬性
 */
public interface ConfigConstants {
    String SHARE_TITLE = "分享標題";
    String SHARE_CONTENT = "分享內容www.baidu.com";
    String SHARE_URL = "www.baidu.com";
    String FACE_BOOK_ID = "YOUR_FACEBOOK_APP_ID";
    String QQ_APP_ID = "";
    String QQ_APP_KEY = "";
    String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    String WX_APP_SECRET = "";
    String WX_API_KEY = "";
    String MCH_ID = "";

    String TEST_COOKIE = "YOUR_TEST_COOKIE";
    String HKDEALS_SYSTEM = "hkdeals_system";
    String DOWNLOAD_NAME = "hkdeals.apk";
    String DOWNLOAD_FOLDER = "/hkdealssystem/";
    String PACKAGE_NAME = "com.yahoo.hkdeals";
}
