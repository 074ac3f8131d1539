package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Helper class for accessing {@link android.content.SharedPreferences}.
 */
public class PreferenceAccessor {

    private final SharedPreferences preferences;

    /**
     * Every write below uses apply(): the change is visible to reads at once and saved to disk
     * later.
     */
    public PreferenceAccessor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        // clear key value if type mismatch (just in case)
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            removeValue(key);
            return defaultValue;
        }
    }

    public float getFloatValue(String key, float defaultValue) {
        // clear key value if type mismatch (just in case)
        try {
            return preferences.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            removeValue(key);
            return defaultValue;
        }
    }

    public int getIntValue(String key, int defaultValue) {
        // clear key value if type mismatch (just in case)
        try {
            return preferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            removeValue(key);
            return defaultValue;
        }
    }

    public long getLongValue(String key, long defaultValue) {
        // clear key value if type mismatch (just in case)
        try {
            return preferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            removeValue(key);
            return defaultValue;
        }
    }

    public <T> T getObjectValue(String key, TypeReference<T> type) {
        String json = getStringValue(key, null);
        // A missing key passes a null string to fromJson.
        return StringUtils.fromJson(json, type);
    }

    public String getStringValue(String key, String defaultValue) {
        // clear key value if type mismatch (just in case)
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            removeValue(key);
            return defaultValue;
        }
    }

    public void removeValue(String key) {
        // Removing an absent key is harmless.
        preferences.edit().remove(key).apply();
    }

    public void setBooleanValue(String key, boolean value) {
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putBoolean(key, value).apply();
        } catch (ClassCastException e) {
            // The removal and the new value go out as two separate edits, in this order.
            removeValue(key);
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void setFloatValue(String key, float value) {
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putFloat(key, value).apply();
        } catch (ClassCastException e) {
            removeValue(key);
            preferences.edit().putFloat(key, value).apply();
        }
    }

    public void setIntValue(String key, int value) {
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putInt(key, value).apply();
        } catch (ClassCastException e) {
            removeValue(key);
            preferences.edit().putInt(key, value).apply();
        }
    }

    public void setLongValue(String key, long value) {
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putLong(key, value).apply();
        } catch (ClassCastException e) {
            removeValue(key);
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void setObjectValue(String key, Object value) {
        // Stored as a JSON string, so getObjectValue or getStringValue can read it back.
        String json = StringUtils.toJson(value);
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putString(key, json).apply();
        } catch (ClassCastException e) {
            removeValue(key);
            preferences.edit().putString(key, json).apply();
        }
    }

    public void setStringValue(String key, String value) {
        // clear key value if type mismatch (just in case)
        try {
            preferences.edit().putString(key, value).apply();
        } catch (ClassCastException e) {
            removeValue(key);
            preferences.edit().putString(key, value).apply();
        }
    }
}
