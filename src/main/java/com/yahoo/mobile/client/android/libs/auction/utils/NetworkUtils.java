/*
 * Answers connectivity questions from the active network reported by ConnectivityManager and from
 * the global airplane-mode setting, returning false when no manager or active network is
 * available.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Networking utility methods.
 */
public class NetworkUtils {

    private NetworkUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    private static NetworkInfo findActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // An unset setting reads as 0, so airplane mode counts as on only when the stored value is
        // 1.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = findActiveNetworkInfo(context);
        return (info != null) && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = findActiveNetworkInfo(context);
        // Unlike isConnectedWifi, a network that is still connecting counts as available, whatever
        // its type.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
