/*
 * Static helpers for building, comparing and checking HttpCookies, testing strings and ints for
 * emptiness, and producing SHA-1 digests as text.
 */
package com.yahoo.data.bcookieprovider.util;

import com.yahoo.data.bcookieprovider.internal.Constants;

import java.net.HttpCookie;
import java.security.MessageDigest;

/**
 *
 * Utility class with helper functions for BCookieProvider
 */
public class Utils {
    public static boolean checkCookieDomainAndExpiry(HttpCookie c) {
        if (c == null) {
            return false;
        }
        // True only for a cookie that has not expired and whose domain is exactly ".yahoo.com"
        // (case-sensitive).
        return (".yahoo.com".equals(c.getDomain()) && !c.hasExpired());
    }

    /**
     * Sets domain ".yahoo.com" and path "/"; the four-argument overload does the same with a
     * caller-supplied domain.
     */
    public static HttpCookie generateHTTPCookieObject(String cookieName, String cookieValue, long maxAgeInSeconds) {
        HttpCookie cookie = new HttpCookie(cookieName, cookieValue);
        cookie.setDomain(".yahoo.com");
        cookie.setPath("/");
        cookie.setMaxAge(maxAgeInSeconds);
        return cookie;
    }

    /**
     * check if two cookies represents the same cookie
     * @param c1 cookie one
     * @param c2 cookie two
     * @return boolean
     */
    public static boolean isCookieSame(HttpCookie c1, HttpCookie c2) {
        if (c1 == null && c2 == null) {
            return true;
        }

        // Compares only name and value, ignoring domain, path and expiry; if exactly one cookie is
        // null, the result is false.
        if (c1 != null && c2 != null &&
                c1.getName().equals(c2.getName()) &&
                c1.getValue().equals(c2.getValue())) {
            return true;
        }

        return false;
    }

    public static boolean isEmpty(final String str) {
        return str == null || str.equals("");
    }

    public static boolean isEmpty(final int number) {
        // Treats 0 as empty.
        return number == 0;
    }

    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two characters from
     * Constants.HEX_CHARS, high nibble first, so a 20-byte SHA-1 digest gives 40 characters. Any
     * exception, including one caused by a null input, returns "".
     */
    public static String toSHA1(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            byte[] data = s.getBytes("UTF-8");
            digest.update(data, 0, data.length);
            data = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // The & 0x0f is needed because a negative byte sign-extends on the shift; without
                // it the index would be negative.
                sb.append(Constants.HEX_CHARS[(b >> 4) & 0x0f]);
                sb.append(Constants.HEX_CHARS[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static HttpCookie generateHTTPCookieObject(String cookieName, String cookieValue, String domain, long maxAgeInSeconds) {
        HttpCookie cookie = new HttpCookie(cookieName, cookieValue);
        cookie.setDomain(domain);
        cookie.setPath("/");
        cookie.setMaxAge(maxAgeInSeconds);
        return cookie;
    }
}
