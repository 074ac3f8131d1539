package com.quatador.mobile.privacy;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This utility class fetches common device identifiers related to the device which
 * is making the call for the privacy lib.
 */
class DeviceInfo {
    @NonNull
    @VisibleForTesting
    static String getAndroidId(@NonNull Context context) {
        // Read on every call, not cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    @VisibleForTesting
    static String getAppVersion(@NonNull Context context) {
        final String packageName = context.getPackageName();
        try {
            // Any failure, including a missing package, gives "", so appsrcv is always set.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ignore) {
        }
        return "";
    }

    @NonNull
    static Map<String, String> getCommonParams(@NonNull Context context) {
        // A new map on each call, with keys src, srcv, appsrc and appsrcv.
        final Map<String, String>result = new HashMap<>();
        result.put(RequestConstants.SOURCE, RequestConstants.SOURCE_ANDROID);
        result.put(RequestConstants.SOURCE_VERSION, RequestConstants.SOURCE_VERSION_VALUE);

        result.put(RequestConstants.APPLICATION_SOURCE, context.getPackageName());
        result.put(RequestConstants.APPLICATION_SOURCE_VERSION, getAppVersion(context));
        return result;
    }

    @NonNull
    static Map<String, String> getDeviceIdParams(@NonNull Context context) {
        final Map<String, String>result = new HashMap<>();
        // A Play services failure only drops gpaid. andid is added in every case.
        try {
            final String id = getAdvertisingId(context);
            if (id != null) {
                result.put("gpaid", id);
            }
        } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException ignore) {
        }
        result.put("andid", getAndroidId(context));
        return result;
    }

    @VisibleForTesting
    static String getAdvertisingId(@NonNull Context context) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        // Checking availability first returns null on devices without Play services instead of
        // calling the advertising ID client.
        int res = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (res != ConnectionResult.SUCCESS) {
            // Since Google Play Service is not available, we'll not query advertising Id
            return null;
        } else {
            // if google services is available, query advertising Id
            // this call needs to be made from background thread
            final AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // only a non-empty advertising id is returned
            if (advertisingIdInfo != null && !TextUtils.isEmpty(advertisingIdInfo.getId())) {
                return advertisingIdInfo.getId();
            }
        }
        return null;
    }

    @NonNull
    static String getNamespace(@NonNull Context context) {
        // Comes from a string resource, so it can vary by app and resource configuration.
        return context.getResources().getString(R.string.privacy_dashboard_namespace);
    }

    /**
     * Returns a well-formatted locale tag for a language specific instance of
     * {@link Locale}.
     *
     * @return The aforementioned locale tag which is formatted in the following way:
     * <pre>
     *  <b>[language]</b>-<b>[country]</b>
     * </pre>
     */
    @NonNull
    public static String getLocaleTag() {
        // Example: language "fr" with no country gives "fr-US". An empty language with country
        // "CA" gives "en-CA".
        final Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = RequestConstants.DEFAULT_LANGUAGE;
        }
        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = RequestConstants.DEFAULT_COUNTRY;
        }
        return lang + "-" + country;
    }
}
