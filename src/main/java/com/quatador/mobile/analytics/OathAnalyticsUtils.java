/*
 * Static helpers: flush forwards to EventFlusher.flushEvents, and the two network methods delegate
 * to TelemetryLogger. NetworkTypes lists network-type strings; UNKNOWN is the default that
 * ColdStartParamMap.withDefaults stores.
 */
package com.quatador.mobile.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public class OathAnalyticsUtils {

    public static class NetworkTypes {
        public static final String WIFI = "wifi";
        public static final String WWAN = "wwan";
        public static final String ETHERNET = "ethernet";
        public static final String BLUETOOTH = "bluetooth";
        public static final String UNKNOWN = "unknown";

        NetworkTypes() {
        }
    }

    OathAnalyticsUtils() {
    }

    public static void flush() {
        EventFlusher.flushEvents();
    }

    /**
     * The lint suppression covers a permission check flagged on this call; the lookup itself
     * happens in TelemetryLogger.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        return TelemetryLogger.getNetworkType(context);
    }

    @NonNull
    public static String networkTypeName(NetworkInfo networkInfo) {
        return TelemetryLogger.getNetworkTypeName(networkInfo);
    }

}
