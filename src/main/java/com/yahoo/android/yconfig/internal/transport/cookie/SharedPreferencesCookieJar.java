/*
 * Persists one cookie string in a private SharedPreferences file, so the value survives restarts
 * and every instance reads the same store.
 */
package com.yahoo.android.yconfig.internal.transport.cookie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class stores cookies in shared preferences.
 */
public class SharedPreferencesCookieJar implements CookieJar {

    SharedPreferences preferences;

    public SharedPreferencesCookieJar(Context context) {
        preferences = context.getSharedPreferences("yconfig_cookie_store", Context.MODE_PRIVATE);
    }

    @Override
    public String getBCookie() {
        // Returns the empty string, not null, when no value has been saved yet.
        return preferences.getString("yconfig_cookie_store_bcookie", "");
    }

    @Override
    public void setBCookie(String value) {
        preferences.edit()
            .putString("yconfig_cookie_store_bcookie", value)
            .apply();
    }
}
