/*
 * Gathers the device, OS and app facts used in server requests into four holder classes. Their
 * SerializedName keys fix the JSON field names under Gson. createDeviceIdsInfo collects a hashed
 * legacy id, the Android ID and the BCookie. When Play Services is available it also collects the
 * advertising id and the limit-ad-tracking flag. That advertising lookup blocks, which is why the
 * method is marked for worker threads. The other factories read Build, Locale, TimeZone, the
 * display and PackageManager directly.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class DeviceIdentifiers {

    static final String OS_TYPE = "android";
    static final String VALUE_SDK_NAME = "androidshadowfax";
    static final String PUSH_SERVICE_FCM = "fcm";
    static final String PUSH_SERVICE_ADM = "adm";

    private DeviceIdentifiers() { }

    /**
     * Advertising-id errors are swallowed, which leaves gpaid null and limitAdTracking false. The
     * Android ID and BCookie are still filled in.
     */
    @WorkerThread
    static DeviceIds createDeviceIdsInfo(@NonNull Context context) {
        DeviceIds deviceIds = new DeviceIds();
        deviceIds.legacyDeviceId = getLegacyDeviceId(context);

        try {
            final AdvertisingIdClient.Info info = getAdsClientInfo(context);
            if (info != null) {
                // A null id leaves gpaid null, but the tracking flag is still copied.
                if (info.getId() != null) {
                    deviceIds.gpaid = info.getId();
                }
                deviceIds.limitAdTracking = info.isLimitAdTrackingEnabled();
            }
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException
                | IOException | IllegalStateException e) {
            // Exclude gpaid from request query if any of the following exceptions happen:
            // GooglePlayServicesNotAvailableException - If the Google Play Services API is not available on the device.
            // GooglePlayServicesRepairableException - More details are encapsulated in the exception, the caller could provide a proper UI flow to resolve the issue.
            // IOException - If there was an error reading or writing the cache information.
            // IllegalStateException - If Advertising ID provider was already defined
        }
        deviceIds.androidId = getAndroidId(context);

        String bcookie = ShadowfaxUtil.getBCookie(context);
        if (bcookie != null) {
            deviceIds.bcookie = bcookie;
        }

        return deviceIds;
    }

    static DeviceInfo createDeviceInfo(@NonNull Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = Build.MODEL;

        final DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // If no WindowManager is returned, the metrics keep their Java defaults, so width and
        // height report 0.
        deviceInfo.width = displayMetrics.widthPixels;
        deviceInfo.height = displayMetrics.heightPixels;

        return deviceInfo;
    }

    static OsInfo createOsInfo() {
        OsInfo osInfo = new OsInfo();
        osInfo.type = OS_TYPE;
        osInfo.version = Build.VERSION.RELEASE;
        osInfo.apiLevel = Build.VERSION.SDK_INT;

        Locale locale = Locale.getDefault();
        // For an English US locale this gives "en-US". A locale without a country gives "en-",
        // with a trailing dash.
        osInfo.language = locale.getLanguage() + "-" + locale.getCountry();
        osInfo.region = locale.getCountry();
        // Converts the raw offset from milliseconds to whole minutes and ignores daylight saving.
        // For example, a UTC+5:30 zone has 19800000 ms, which becomes 330, and UTC-8 becomes -480.
        osInfo.timezone =
                (int) TimeUnit.MINUTES.convert(
                        TimeZone.getDefault().getRawOffset(),
                        TimeUnit.MILLISECONDS);
        return osInfo;
    }

    static AppInfo createAppInfo(@NonNull Context context) {
        AppInfo appInfo = new AppInfo();

        appInfo.id = context.getPackageName();
        appInfo.sdkName = VALUE_SDK_NAME;
        // EventLogger sends the same literal as sdk_ver, but there it is a separate constant.
        appInfo.sdkVersion = "4.1.0";
        appInfo.version = getApplicationVersionName(context);

        return appInfo;
    }

    /**
     * Returns null instead of throwing when Play Services reports anything other than SUCCESS.
     * getAdvertisingIdInfo blocks, so this must not run on the main thread.
     */
    private static AdvertisingIdClient.Info getAdsClientInfo(@NonNull Context context)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        }

        return null;
    }

    private static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getApplicationVersionName(@NonNull Context context) {
        final String appPackageName = context.getPackageName();

        try {
            final PackageManager packageManager = context.getPackageManager();

            // Flag 0 requests no extra package data. Any failure, including a missing package,
            // falls back to the empty name below.
            return packageManager.getPackageInfo(appPackageName, 0).versionName;
        } catch (Exception e) {
            // Fall back to an empty version name
        }

        return "";
    }

    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            // getRealMetrics includes system decoration areas, so the sizes cover the full screen
            // rather than the app window.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }

        return metrics;
    }

    /**
     * Appends the build serial, when it is non-empty and not "unknown", then the Android ID, and
     * hashes the result with SHA-1 through ShadowfaxUtil. Without a usable serial, only the
     * Android ID is hashed. A null Android ID is appended as the text "null".
     */
    static String getLegacyDeviceId(Context context) {
        StringBuilder deviceIdString = new StringBuilder();
        String buildSerial = (!TextUtils.isEmpty(Build.SERIAL) && !Build.SERIAL.equals("unknown"))
                ? Build.SERIAL : null;

        if (buildSerial != null) {
            deviceIdString.append(buildSerial);
        }
        deviceIdString.append(getAndroidId(context));

        return ShadowfaxUtil.computeSHA1(deviceIdString.toString());
    }

    static class OsInfo {
        @SerializedName("type")
        String type;
        @SerializedName("version")
        String version;
        @SerializedName("apiLevel")
        int apiLevel;
        @SerializedName("language")
        String language;
        @SerializedName("region")
        String region;
        /**
         * This is the offset from UTC in minutes, as computed in createOsInfo.
         */
        @SerializedName("timezone")
        int timezone;
    }

    static class AppInfo {
        @SerializedName("id")
        String id;
        @SerializedName("sdkName")
        String sdkName;
        @SerializedName("sdkVersion")
        String sdkVersion;
        @SerializedName("version")
        String version;
    }

    static class DeviceInfo {
        @SerializedName("model")
        String model;
        @SerializedName("width")
        int width;
        @SerializedName("height")
        int height;
    }

    static class DeviceIds {
        @SerializedName("gpaid")
        String gpaid;
        @SerializedName("androidId")
        String androidId;
        @SerializedName("bcookie")
        String bcookie;
        @SerializedName("limitAdTracking")
        boolean limitAdTracking;
        @SerializedName("legacyDeviceId")
        String legacyDeviceId;
    }
}
