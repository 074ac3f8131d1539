package tech.velreto.tpdirect.utils;

import android.util.Log;

/**
 * Stand-in for the payment SDK's log.
 */
public class SDKLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
