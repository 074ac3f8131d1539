package com.yahoo.android.yconfig.internal.transport.cookie;

import android.content.Context;

/**
 * The B cookie the config server set, kept in memory once read from the cookie jar.
 */
public class BCookie {

    private static volatile String cachedBcookie;

    private BCookie() {
    }

    public interface GetBcookieCallback {
        void onCompleted(String bcookie);
    }

    public static String getCachedBcookie() {
        return cachedBcookie;
    }

    public static void setCachedBcookie(String bcookie) {
        cachedBcookie = bcookie;
    }

    /**
     * Reads the stored cookie and answers on the calling thread.
     */
    public static void getBcookie(GetBcookieCallback callback, Context context) {
        String bcookie = new SharedPreferencesCookieJar(context.getApplicationContext()).getBCookie();
        cachedBcookie = bcookie;
        callback.onCompleted(bcookie);
    }
}
