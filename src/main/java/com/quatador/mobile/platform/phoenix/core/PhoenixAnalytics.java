/*
 * Builds and sends analytics events through OathAnalytics, tagging each one with the SDK name and
 * fixed version and OS params. Callers build a custom-param map with the static put helpers. Each
 * helper adds one key and returns the map it was given, or a new map when given null. Callers then
 * pass that map to logEvent or logSampledEvent. Error events use logErrorCode or logErrorMessage,
 * which build their own maps, and nested helpers map theme choices to event names and time
 * intervals.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class PhoenixAnalytics {
    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully built instance.
     * createInstance re-checks under the class lock, so concurrent first calls create only one
     * instance.
     */
    static volatile PhoenixAnalytics instance;

    private PhoenixAnalytics() {
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new PhoenixAnalytics();
        }
    }

    public static PhoenixAnalytics getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The fixed p_ver and p_os entries are put into the caller's own map. They overwrite
     * same-named keys and stay in that map after the call, and a null map is replaced by a new
     * one.
     */
    void logEvent(String eventName, @Nullable Map<String, Object> customParams) {
        EventParamMap eventParamMap = EventParamMap.withDefaults();
        eventParamMap.sdkName("p_android");
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        customParams.put("p_ver", "8.1.0");
        customParams.put("p_os", "p_android");
        eventParamMap.customParams(customParams);
        OathAnalytics.logEvent(
                eventName,
                Config.EventType.STANDARD,
                Config.EventTrigger.UNCATEGORIZED,
                eventParamMap);
    }

    // add url path param
    static Map<String, Object> putPath(@Nullable Map<String, Object> params, String url) {
        // An empty url leaves params as given, so the result can still be null. Callers must use
        // the returned map, since a null input is replaced rather than filled.
        if (!Util.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (params != null) {
                params.put("p_path", uri.getPath());
            } else {
                params = new HashMap<>();
                params.put("p_path", uri.getPath());
            }
        }
        return params;
    }

    // add generic type param
    static Map<String, Object> putType(@Nullable Map<String, Object> params, String type) {
        if (params != null) {
            params.put("p_type", type);
        } else {
            params = new HashMap<>();
            params.put("p_type", type);
        }
        return params;
    }

    void logSampledEvent(String eventName, @Nullable Map<String, Object> customParams, int threshold) {
        if (threshold < 1 || threshold > 100) {
            throw new IllegalArgumentException("Sampling percentage must be between 1 and 100, inclusive");
        }
        // nextInt(100) yields 0 to 99, so the event is logged for threshold of those 100 values.
        // Threshold 25 logs when the draw is 0 to 24, about a quarter of calls, and threshold 100
        // logs every time.
        if (threshold > newRandom().nextInt(100)) {
            logEvent(eventName, customParams);
        }
    }

    @VisibleForTesting
    Random newRandom() {
        return new Random();
    }

    /**
     * endPointHash is sent under p_e_msg, the same key that logErrorMessage uses for its message
     * text.
     */
    void logErrorCode(String eventName, int errorCode, String endPointHash) {
        EventParamMap eventParamMap = EventParamMap.withDefaults();
        eventParamMap.sdkName("p_android");
        Map<String, Object> errorParams = new HashMap<>();
        errorParams.put("p_ver", "8.1.0");
        errorParams.put("p_os", "p_android");
        errorParams.put("error_code", errorCode);
        errorParams.put("p_e_msg", endPointHash);
        eventParamMap.customParams(errorParams);
        OathAnalytics.logEvent(
                eventName,
                Config.EventType.STANDARD,
                Config.EventTrigger.UNCATEGORIZED,
                eventParamMap);
    }

    void logErrorMessage(String eventName, String errorMsg) {
        EventParamMap eventParamMap = EventParamMap.withDefaults();
        eventParamMap.sdkName("p_android");
        Map<String, Object> errorParams = new HashMap<>();
        errorParams.put("p_ver", "8.1.0");
        errorParams.put("p_os", "p_android");
        errorParams.put("p_e_msg", errorMsg);
        eventParamMap.customParams(errorParams);
        OathAnalytics.logEvent(
            eventName,
            Config.EventType.STANDARD,
            Config.EventTrigger.UNCATEGORIZED,
            eventParamMap);
    }

    // add origin param
    static Map<String, Object> putOrigin(@Nullable Map<String, Object> params, String origin) {
        if (params != null) {
            params.put("p_e_origin", origin);
        } else {
            params = new HashMap<>();
            params.put("p_e_origin", origin);
        }
        return params;
    }

    // create locale param
    static Map<String, Object> putLocale(@Nullable Map<String, Object> params) {
        // locale string created as "language-country"
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // default value is 'en' if isEmpty
        lang = TextUtils.isEmpty(lang) ? Locale.ENGLISH.toString() : lang;
        String country = locale.getCountry();
        // default value is 'US' if isEmpty
        country = TextUtils.isEmpty(country) ? Locale.US.getCountry() : country;
        String localeStr = lang + "-" + country;
        if (params != null) {
            params.put("p_locale", localeStr);
        } else {
            params = new HashMap<>();
            params.put("p_locale", localeStr);
        }
        return params;
    }

    static class ThemeNames {
        static String toThemeName(String selectedTheme) {
            // selectedTheme must not be null, since a switch on a null String throws
            // NullPointerException. Any unlisted value, including a different case such as Dark,
            // maps to phnx_theme_unknown.
            switch (selectedTheme) {
                case "device_dark":
                    return "phnx_theme_device_dark";
                case "device_light":
                    return "phnx_theme_device_light";
                case "light":
                    return "phnx_theme_force_light";
                case "dark":
                    return "phnx_theme_force_dark";
                default:
                    return "phnx_theme_unknown";
            }
        }
    }

    /**
     * Measures intervals with SystemClock.elapsedRealtime, which is not affected by wall-clock
     * changes. Call start and then stop. getElapsed returns 0 before stop, and stop without start
     * measures from the clock's zero.
     */
    static class StopWatch {
        private long startTime;
        private long elapsedTime;
        private String name;

        StopWatch(String name) {
            this.name = name;
        }

        void stop() {
            long endTime = SystemClock.elapsedRealtime();
            elapsedTime = endTime - startTime;
        }

        long getElapsed() {
            return elapsedTime;
        }

        String getName() {
            return name;
        }

        void start() {
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
