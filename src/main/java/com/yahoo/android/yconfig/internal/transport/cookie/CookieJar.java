package com.yahoo.android.yconfig.internal.transport.cookie;

/**
 * This interface stores cookies.
 */
public interface CookieJar {
    /**
     * Set B Cookie value.
     */
    void setBCookie(String value);

    /**
     * Get B Cookie value.
     */
    String getBCookie();
}
