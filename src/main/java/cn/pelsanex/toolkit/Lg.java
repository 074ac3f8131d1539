package cn.pelsanex.toolkit;

import android.util.Log;

/**
 * Debug log of the app framework.
 */
public class Lg {

    public static void print(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
