/*
 * Builds a user-agent such as "ECHKShoppingApp/7.0.0/Android/33" from a fixed app name, the
 * hard-coded version and the device SDK level.
 */
package com.yahoo.hkdeals.utils;

import android.os.Build;

public class PackageInfoUtils {
    public static String getUserAgent() {
        return String.format("%s/%s/%s/%s", "ECHKShoppingApp", getAppVersion(), "Android", android.os.Build.VERSION.SDK_INT);
    }

    public static String getAppVersion() {
        return "7.0.0";
    }
}
