/*
 * A static logging front for the package's actors. Messages passed to the empty-bodied levels are
 * still built at each call site, for example the string concatenation in AOCookie, but nothing is
 * printed.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.util.Log;

// Only wtf messages are logged; all other levels are no-ops
public class Logger {

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable e) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable e) {
    }

    public static void i(String tag, String message) {
    }

    public static void i(String tag, String message, Throwable e) {
    }

    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Throwable e) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable e) {
    }

    /**
     * Each wtf overload passes its arguments to android.util.Log.wtf in the same order.
     */
    public static void wtf(String tag, String message) {
        Log.wtf(tag, message);
    }

    public static void wtf(String tag, Throwable e) {
        Log.wtf(tag, e);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
    }
}
