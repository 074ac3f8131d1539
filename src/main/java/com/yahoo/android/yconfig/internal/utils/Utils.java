/*
 * Static string helpers for cookie handling and hashing. isEmpty is the shared guard that makes
 * getYUID and toSHA1 return the empty string instead of failing on null or empty input.
 */
package com.yahoo.android.yconfig.internal.utils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Utils {
    /**
     * Lowercase hex alphabet indexed by a 4-bit nibble value from 0 to 15.
     */
    static char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Adds the delimiter only between elements, because count equals size on the last one; for
     * example, [a,b,c] gives "a;b;c" and an empty collection gives "".
     */
    private static String join(Collection<?> s, char delimiter) {
        StringBuilder builder = new StringBuilder("");
        int count = 1;
        int size = s.size();
        Iterator iter = s.iterator();
        while(iter.hasNext()) {
            builder.append(iter.next().toString());
            if (count < size) {
                builder.append(delimiter);
            }
            ++count;
        }
        return builder.toString();
    }

    public static String generateCookieHeader(CookieStore cookieStore) {
        if (cookieStore == null) {
            return "";
        }

        // The HashSet drops repeated name=value pairs and keeps no defined order, so the header
        // lists pairs in arbitrary order, joined by ';' with no space, for example "a=1;b=2".
        Set<String> cookieStrings = new HashSet<>();
        for(HttpCookie cookie: cookieStore.getCookies()) {
            cookieStrings.add(cookie.getName() + "=" + cookie.getValue());
        }
        return join(cookieStrings, ';');
    }

    /**
     * Get the yuid
     * @param cookie the cookie value, fields separated by '&'
     * @return the value of the last "l=" or "L=" field, or an empty string
     */
    public static String getYUID(String cookie) {
        if (isEmpty(cookie)) {
            return "";
        }
        else
        {
            String[] cookiefields = cookie.split("&");
            String yuidstring = "";
            for (String field : cookiefields) {
                // Each matching field overwrites the previous one, so "l=x&L=y" yields "y", and a
                // bare "l=" yields "".
                if (field.startsWith("l=") || field.startsWith("L=")) {
                    if (field.length() >= 2) {
                        yuidstring = field.substring(2);
                    }
                }
            }
            return yuidstring;
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    public static String toSHA1(String convert) {
        if (isEmpty(convert)) {
            return "";
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(convert.getBytes("UTF-8"));
        } catch (Exception e) {
            // Any exception from the digest lookup or the UTF-8 encoding returns "", the same
            // result as empty input, so callers cannot tell the two cases apart.
            return "";
        }

        byte[] digest = md.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Shifting and masking split each byte into its high and low nibble, and the mask also
            // drops sign bits; for example, byte 0xAB (-85) gives 'a' then 'b', so the 20-byte
            // digest becomes 40 characters.
            sb.append(hexDigits[(b >> 4) & 0x0f]);
            sb.append(hexDigits[b & 0x0f]);
        }

        return sb.toString();
    }
}
