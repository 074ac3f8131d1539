/*
 * Builds a JSON array with one object describing the running app's own package, read from the
 * package manager.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's package details beyond the version: installer, first install and last update.
 */
public final class PackageManagerCollector {

    public static JSONArray getExtraPackageJson(Context context) throws JSONException {
        JSONArray result = new JSONArray();
        PackageManager manager = context.getPackageManager();
        try {
            // Flags 0 ask only for the basic package info; if the app's own name is not found, the
            // array comes back empty instead of failing.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("package_name", info.packageName);
            // The installer can be null, for example for a sideloaded app; JSONObject.put with a
            // null value removes the key, so the field is then absent.
            json.put("installer", manager.getInstallerPackageName(info.packageName));
            // Both times are milliseconds since the epoch.
            json.put("first_install_time", info.firstInstallTime);
            json.put("last_update_time", info.lastUpdateTime);
            result.put(json);
        } catch (PackageManager.NameNotFoundException e) {
            // no entry
        }
        return result;
    }

    private PackageManagerCollector() {
    }
}
