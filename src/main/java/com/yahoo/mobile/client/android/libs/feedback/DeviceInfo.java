/*
 * Reads the app's own package info once at construction and answers the version getters from it,
 * while the platform release is read on each call.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

/**
 * The platform and app version sent with a feedback report.
 */
public class DeviceInfo {

    @Nullable
    private final PackageInfo packageInfo;

    public DeviceInfo(Context context) {
        PackageInfo info = null;
        try {
            // Flags 0 asks only for the basic package fields, which include the version name and
            // code.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Left null: the version getters then report nothing.
        }
        packageInfo = info;
    }

    /**
     * For example "Android 11".
     */
    public String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getAppVersionName() {
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public long getAppVersionCode() {
        // PackageInfoCompat returns one long that, on platforms with a major version code, holds
        // it in the upper 32 bits.
        return packageInfo == null ? 0 : PackageInfoCompat.getLongVersionCode(packageInfo);
    }
}
