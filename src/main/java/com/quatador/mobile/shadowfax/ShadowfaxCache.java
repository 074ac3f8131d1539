/*
 * Stores the push token and the registration state of each endpoint in one private
 * SharedPreferences file. The push token uses a single global key. Per-endpoint values use the key
 * endpoint string + "_" + suffix; for example, endpoint ep gives ep_regId,
 * ep_last_registered_timestamp and ep_last_hashed_registered_identifiers. Writes use apply(),
 * which updates the in-memory preferences at once and writes to disk in the background. Reads
 * return null for anything never stored.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShadowfaxCache {
    public static final String SHADOWFAX_SHARED_PREFS = "com_quatador_mobile_shadowfax_shared_prefs";

    static final String KEY_PUSH_TOKEN = "pushToken";
    static final String KEY_REGISTRATION_ID = "regId";
    static final String KEY_LAST_REGISTERED_TIMESTAMP = "last_registered_timestamp";
    static final String KEY_LAST_HASHED_REGISTERED_IDENTIFIERS = "last_hashed_registered_identifiers";
    /**
     * Joins the endpoint string to the key suffix; getAllEndpoints relies on this exact joining.
     */
    static final String DELIMITER_UNDERSCORE = "_";
    private ShadowfaxCache() {
    }

    private static void clearKey(@NonNull Context context, @NonNull String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        // apply makes the change visible to later reads in this process at once; the disk write
        // finishes later.
        editor.apply();
    }

    /**
     * Removes only the id; the stored hash and timestamp for the endpoint stay in place.
     */
    static void clearRegistrationId(@NonNull Context context, @NonNull Uri endpoint) {
        clearKey(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID);
    }

    /**
     * Rebuilds endpoint strings from the stored id keys, e.g. ep_regId gives ep. Endpoints whose
     * id was cleared are therefore not returned.
     */
    static List<String> getAllEndpoints(Context context) {
        Map<String, ?> all = getSharedPreferences(context).getAll();
        List<String> endpoints = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
        for (Map.Entry entry: entries) {
            if (((String)entry.getKey()).endsWith(DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID)) {
                endpoints.add((((String)entry.getKey())).replace(DELIMITER_UNDERSCORE+KEY_REGISTRATION_ID,""));
            }
        }
        return endpoints;
    }

    static String getCachedPushToken(@NonNull Context context) {
        return getString(context, KEY_PUSH_TOKEN);
    }

    static String getCachedRegisteredIdentifiers(Context context, Uri endpoint) {
        return getString(context,endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_HASHED_REGISTERED_IDENTIFIERS);
    }

    static String getCachedRegistrationId(Context context, Uri endpoint) {
        return getString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID);
    }

    static String getCachedTimestamp(Context context, Uri endpoint) {
        return getString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_REGISTERED_TIMESTAMP);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHADOWFAX_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null default lets callers tell a value that was never stored apart from a stored one.
     */
    private static String getString(Context context, @NonNull String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, null);
    }

    private static void putString(@NonNull Context context, @NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    static void saveHashedRegisteredIdentifiers(@NonNull Context context,
                                                @NonNull Uri endpoint,
                                                @NonNull String hashedRegisteredIdentifiers) {
        putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_HASHED_REGISTERED_IDENTIFIERS, hashedRegisteredIdentifiers);
    }

    static void savePushToken(@NonNull Context context, @NonNull String pushToken) {
        putString(context, KEY_PUSH_TOKEN, pushToken);
    }

    static void saveRegistrationId(@NonNull Context context, @NonNull Uri endpoint, @NonNull String registrationId) {
        // TextUtils.isEmpty also covers null, so a null or empty id writes nothing. The timestamp
        // is written only together with a real id.
        if (!TextUtils.isEmpty(registrationId)) {
            putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID, registrationId);
            // Stored as wall-clock milliseconds in decimal text, since every value in this file is
            // a string.
            setCachedTimestamp(context, endpoint, Long.toString(System.currentTimeMillis()));
        }
    }

    static void setCachedTimestamp(@NonNull Context context,
                                   @NonNull Uri endpoint,
                                   @NonNull String value) {
        putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_REGISTERED_TIMESTAMP, value);
    }
}
