package com.flurry.sdk;

import android.util.Log;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the SDK's log; debug lines only when logging was enabled.
 */
public final class db {
    private static boolean enabled;

    public static void setEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void a(int priority, String tag, String message) {
        if (enabled || priority >= Log.WARN) {
            Log.println(priority, tag, message);
        }
    }

    public static void a(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void b(String tag, String message) {
        a(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        a(Log.ERROR, tag, message);
    }

    private db() {
    }
}
