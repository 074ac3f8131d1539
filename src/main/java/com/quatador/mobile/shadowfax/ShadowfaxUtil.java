/*
 * Stateless static helpers for the push SDK; the only shared state is one Gson instance reused by
 * every caller. Parsing and hashing failures come back as null or an empty string rather than
 * exceptions, so callers must check what they get.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;

import com.google.gson.Gson;
import com.quatador.mobile.privacy.Fnv1aHash;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the push SDK.
 */
class ShadowfaxUtil {

    /**
     * Gson is thread-safe, so one instance can serve every thread.
     */
    private static final Gson GSON = new Gson();

    private ShadowfaxUtil() {
    }

    static Gson getGson() {
        return GSON;
    }

    /**
     * The JSON object in the text, or null when there is none.
     */
    static JSONObject from(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed text also gives null, so a null result can mean either no text or text
            // that is not a JSON object.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The B cookie the cookie provider holds now, or null.
     */
    static String getBCookie(Context context) {
        CookieData cookieData = BCookieProviderFactory.getDefault(context).getCachedCookieData();
        // The cached data and its B cookie may each be missing, and both cases give null.
        return cookieData == null || cookieData.bCookie == null ? null : cookieData.bCookie.getValue();
    }

    static String computeSHA1(String input) {
        try {
            // A null input throws a NullPointerException here, and nothing catches it.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 20 digest bytes gives two lowercase hex
                // digits and the result has 40 characters; for example, byte 0x0a becomes "0a" and
                // byte -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An empty string marks the failure, so callers cannot tell it apart from a real hash
            // only by its type.
            return "";
        }
    }

    static String computeFNV1A(String input) {
        return Fnv1aHash.hash(input);
    }
}
