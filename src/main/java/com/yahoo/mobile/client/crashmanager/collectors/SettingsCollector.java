/*
 * The three public methods share one collect routine that walks a Settings class's public static
 * String constants, treats each constant's value as a setting key, reads that key through the
 * content resolver and writes "CONSTANT_NAME=value" for each setting that has a value. System
 * settings are collected without exclusions, while the Secure and Global variants take a set of
 * constant names to leave out.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * "NAME=value" lines of the device settings named by the platform's Settings constants; names in
 * excluded are left out.
 */
public final class SettingsCollector {

    public static String collectSystemSettings(Context context) {
        return collect(context, Settings.System.class, null);
    }

    public static String collectSecureSettings(Context context, Set<String> excluded) {
        return collect(context, Settings.Secure.class, excluded);
    }

    public static String collectGlobalSettings(Context context, Set<String> excluded) {
        return collect(context, Settings.Global.class, excluded);
    }

    private static String collect(Context context, Class<?> settings, Set<String> excluded) {
        StringBuilder result = new StringBuilder();
        for (Field field : settings.getFields()) {
            // Only static String constants can be setting keys; deprecated ones are skipped, and
            // exclusions match the Java field name, not the key it holds.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class
                    || field.isAnnotationPresent(Deprecated.class)
                    || (excluded != null && excluded.contains(field.getName()))) {
                continue;
            }
            try {
                // The key is the constant's value, which can differ from its field name.
                String key = (String) field.get(null);
                String value = read(context, settings, key);
                // A setting with no stored value is left out instead of being printed as null.
                if (value != null) {
                    result.append(field.getName()).append('=').append(value).append('\n');
                }
            } catch (IllegalAccessException | RuntimeException e) {
                // unreadable setting: skipped
            }
        }
        return result.toString();
    }

    private static String read(Context context, Class<?> settings, String key) {
        // The getter is chosen by the class being walked; anything other than System or Secure
        // falls through to Global.
        if (settings == Settings.System.class) {
            return Settings.System.getString(context.getContentResolver(), key);
        } else if (settings == Settings.Secure.class) {
            return Settings.Secure.getString(context.getContentResolver(), key);
        }
        return Settings.Global.getString(context.getContentResolver(), key);
    }

    private SettingsCollector() {
    }
}
