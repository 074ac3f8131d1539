package com.quatador.mobile.privacy;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyUtils {
    public static void logException(Exception e) {
        logError("PrivacyUtils", e);
    }

    public static void logError(String tag, Exception e) {}

    /**
     * Determine if the application is being executed in a <b>debuggable</b> configuration.
     *
     * @param context The application context.
     * @return True if the application is running in a debuggable configuration.
     */
    static boolean isDebuggable(Context context) {
        return (0 != (context.getApplicationInfo().flags & 2));
    }

    /**
     * Computes a hash on a string of text.
     *
     * @param s The input string
     * @return The computed hash.
     */
    static String computeHash(String s) {
        // FNV-1a 64-bit; the result is always 16 lowercase hex characters.
        return Fnv1aHash.hash(s);
    }

    /**
     * Determines if the device's current UI mode type is television.
     *
     * @param context The application context.
     * @return True if the current UI mode type is television.
     */
    static boolean isNightMode(Context context) {
        final UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Checks for deep equality with two JSON objects. A note to engineers: this
     * method assumes immutability of both input objects in reference to length and
     * key set.
     *
     * @param source Reference object A.
     * @param seek   Reference object B.
     * @return True iff all members and values are mappable and the lengths are equivalent.
     * @throws JSONException
     */
    static boolean jsonEquals(@NonNull final JSONObject source, @NonNull final JSONObject seek) throws JSONException {
        // Compares re-parsed copies, so neither input is changed.
        final JSONObject sourceCopy = new JSONObject(source.toString());
        final JSONObject seekCopy = new JSONObject(seek.toString());
        // Equal lengths plus every source key matching imply equal key sets.
        if (sourceCopy.length() != seekCopy.length()) return false;
        Iterator<String> keysItr = sourceCopy.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = sourceCopy.get(key);
            // opt returns null for a key missing from seekCopy, which makes the comparison fail.
            if (null == value || !value.equals(seekCopy.opt(key))) {
                return false;
            }
        }
        return true;
    }
}
