/*
 * Reads and writes values in two SharedPreferences files. One is named after the app package and
 * the other is "phoenix_preferences". migrateLegacyLocks copies lock settings from old package
 * keys into phoenix keys. It needs initKeys to have run first, because the three package-scoped
 * key names start out null. Every writer uses apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

class PreferenceStore {
    /**
     * Null until initKeys runs. For package com.example.app it becomes "v2_com.example.app_acpr",
     * and the other two keys follow the same pattern.
     */
    static String accountPrefKey;
    static String accountDeviceKey;
    static String appPrefKey;
    /**
     * Replaces the legacy interval value 200 during migration.
     */
    static final long defaultLockInterval = TimeoutIntervals.FIFTEEN_SECONDS.value();

    static SharedPreferences packagePrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    static SharedPreferences phoenixPrefs(Context context) {
        return context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE);
    }

    static void initKeys(Context context) {
        final String packageName = context.getPackageName();
        accountPrefKey = "v2_" + packageName + "_acpr";
        accountDeviceKey = "v2_" + packageName + "_acde";
        appPrefKey = "v2_" + packageName + "_appr";
    }

    /**
     * Look for legacy lock values in the package preferences and migrate them into the phoenix
     * preferences. Nothing is deleted during the migration.
     *
     * @param context application context
     */
    static void migrateLegacyLocks(final Context context) {
        // On Lollipop or later, a device that is secure but has no device credential available
        // gets both locks off and a one-minute interval. No legacy value is read in that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                AppLockHelper.getInstance().isDeviceSecure(context) &&
                !AppLockHelper.getInstance().isDeviceCredentialAvailable(context)) {
            // turn off the locks and reset the interval
            putPhoenixBoolean(context, "account_lock", false);
            putPhoenixBoolean(context, "app_lock", false);
            putPhoenixLong(context, "app_lock_interval", TimeoutIntervals.ONE_MINUTE.value());
            return;
        }

        // The account lock is on if either legacy flag is on. A missing device flag counts as on,
        // so acpr=false with no acde still gives true.
        if (packagePrefs(context).contains(accountPrefKey)) {
            final boolean accountLockEnabled = getPackageBoolean(context, accountPrefKey, true);
            final boolean deviceLockEnabled = getPackageBoolean(context, accountDeviceKey, true);
            putPhoenixBoolean(context, "account_lock", accountLockEnabled || deviceLockEnabled);
        }

        if (packagePrefs(context).contains(appPrefKey)) {
            putPhoenixBoolean(context, "app_lock", getPackageBoolean(context, appPrefKey, false));
        }

        // The interval is written on every migration. With no "lt" key the one-minute value is
        // stored.
        final long lockInterval = getPackageLong(context, "lt", TimeoutIntervals.ONE_MINUTE.value());
        // 200 becomes the fifteen-second default. Any other value is copied unchanged.
        if (lockInterval == 200L) {
            // the legacy value 200 is replaced by the default interval
            putPhoenixLong(context, "app_lock_interval", defaultLockInterval);
        } else {
            putPhoenixLong(context, "app_lock_interval", lockInterval);
        }

        // The background time is copied only if the legacy key exists, so no default is written
        // for it.
        if (packagePrefs(context).contains("allts")) {
            putPhoenixLong(context, "app_background_time", getPackageLong(context, "allts", TimeoutIntervals.ONE_MINUTE.value()));
        }
    }

    /**
     * A missing key gives "" in both string getters, so callers cannot tell absent from empty.
     */
    static String getPackageString(Context context, String key) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        return sharedPreferences.getString(key, "");
    }

    static String getPhoenixString(Context context, String key) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        return sharedPreferences.getString(key, "");
    }

    static boolean getPackageBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    static boolean getPhoenixBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    static long getPackageLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        return sharedPreferences.getLong(key, defValue);
    }

    static long getPhoenixLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * Every writer edits one key and calls apply, so a read right after the call already sees the
     * new value.
     */
    static void putPackageString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    static void putPhoenixString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    static void putPackageBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    static void putPackageLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = packagePrefs(context);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    static void putPhoenixBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    static void putPhoenixLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = phoenixPrefs(context);
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
