/*
 * Wraps the app's private "hkdeals_pref" preferences file for string reads. getInstance builds one
 * shared instance from the first context it gets and returns that instance on every later call,
 * whatever context is passed.
 */
package com.yahoo.hkdeals.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences manager
 */
public class SharedPreferencesManager {
    private static SharedPreferencesManager instance;

    /**
     * Package-visible, so classes in this package can read other types directly.
     */
    SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences("hkdeals_pref", Context.MODE_PRIVATE);
    }

    //<editor-fold desc="Singleton">
    public static SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    public String getString(String key, String defaultVale) {
        // Returns defaultVale when the key is absent.
        return preferences.getString(key, defaultVale);
    }
}
