/*
 * Builds the query parameters the SDK attaches to its web requests: values describing the app,
 * SDK, locale, device and notification state, plus an optional debug bucket. appendCommonParams
 * appends them to the Uri.Builder held by the instance, which initBuilder and buildThemedUri
 * return. The static putCommonParams and buildQueryString put a smaller set into a caller's map
 * and encode it. LocaleInfo turns the default locale into the country and language values,
 * applying fixed override tables.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationManagerCompat;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class BaseUriBuilder {
    private Uri.Builder builder;

    BaseUriBuilder(Uri.Builder builder) { this.builder = builder; }

    /**
     * Returns the app's versionName, or an empty string when the package lookup fails.
     */
    static String getAppVersion(@NonNull Context context) {
        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException pe) {
            PhoenixUtils.PhoenixLogger.logInfo("BaseUri", "getAppVersion(): Package name not found");
        } catch (Exception ex) {
            PhoenixUtils.PhoenixLogger.logErrorWithThrowable("BaseUri", "getAppVersion(): Exception while getting package info", ex);
        }

        return version;
    }

    /**
     * Resets the builder with the common parameters.
     * @param context
     * @return UriBuilder with the common parameters
     */
    Uri.Builder initBuilder(Context context) {
        // appendCommonParams appends to the held builder without clearing it, so calling this
        // twice on one instance adds every parameter twice.
        builder = appendCommonParams(context);
        return builder;
    }

    /**
     * Adds the common parameters, an embedded flag and the theme name read from the phoenixTheme
     * attribute. If that attribute resolves to no string, String.valueOf turns the null into the
     * text "null", and that text is sent as the theme.
     */
    Uri.Builder buildThemedUri(Context context) {
        builder = appendCommonParams(context);
        builder.appendQueryParameter(".asdk_embedded", "1");
        TypedValue themeAttribute = new TypedValue();
        context.getTheme().resolveAttribute(com.quatador.mobile.platform.phoenix.utils.R.attr.phoenixTheme, themeAttribute, true);
        String theme = String.valueOf(themeAttribute.string);
        builder.appendQueryParameter("theme", theme);
        return builder;
    }

    /**
     *
     * @param context the context to read the parameters from
     * @return UriBuilder with below common parameters
     * "appid"
     * "appsrcv"
     * "src"
     * "srcv"
     * "intl"
     * "language"
     * "sdk-device-id"
     * "push"
     * ".bucket" (when set)
     */
    @VisibleForTesting
    Uri.Builder appendCommonParams(Context context) {
        // If the bucket key resource cannot be read, a placeholder string becomes the preference
        // key, and the bucket lookup below reads whatever is stored under it.
        String bucketPrefKey;
        try {
            bucketPrefKey = context.getString(com.quatador.mobile.platform.phoenix.utils.R.string.KEY_DEBUG_BUCKET_OVERRIDE);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException e) {
            PhoenixAnalytics.getInstance().logErrorMessage("p_res_error", "KEY_DEBUG_BUCKET_OVERRIDE not found with id: " + com.quatador.mobile.platform.phoenix.utils.R.string.KEY_DEBUG_BUCKET_OVERRIDE);
            bucketPrefKey = "Bucket key not found";
        }

        // The device id token is Base64-encoded before it is appended, and push is 1 or 0
        // depending on whether notifications are enabled for this app.
        builder.appendQueryParameter("appid", context.getPackageName())
                .appendQueryParameter("appsrcv", getAppVersion(context))
                .appendQueryParameter("src", "androidphnx")
                .appendQueryParameter("srcv", "8.1.0")
                .appendQueryParameter("intl", LocaleInfo.forLocale(Locale.getDefault()).getCountry())
                .appendQueryParameter("language", LocaleInfo.forLocale(Locale.getDefault()).getLanguage())
                .appendQueryParameter("sdk-device-id",
                        PhoenixUtils.encodeBase64(new DeviceIdentifier().buildToken(context.getApplicationContext())))
                .appendQueryParameter("push", String.valueOf(
                        NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String bucket = sharedPreferences.getString(bucketPrefKey, "");

        // An empty or absent bucket preference adds no parameter.
        if (!TextUtils.isEmpty(bucket)) {
            builder.appendQueryParameter(".bucket", bucket);
        }

        return builder;
    }


    /**
     * Encodes each map entry through a fresh Uri.Builder, so keys and values are percent-encoded
     * and joined in the map's iteration order.
     */
    @NonNull
    static String encodeQuery(@NonNull Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }

        return builder.build().getEncodedQuery();
    }

    /**
     *
     * @param context the context to read the common parameters from
     * @param params the map the common parameters are added to
     * @return the encoded query of all parameters
     */
    @NonNull
    static String buildQueryString(Context context, @NonNull Map<String, String> params) {
        // Writes the common keys into the caller's map, replacing any values already stored under
        // them, then encodes the whole map.
        putCommonParams(context, params);
        return encodeQuery(params);
    }

    /**
     * Puts only the app, SDK and locale values; unlike appendCommonParams it adds no device id,
     * push state or bucket.
     */
    static void putCommonParams(Context context, @NonNull Map<String, String> params) {
        params.put("appid", context.getPackageName());
        params.put("appsrcv", getAppVersion(context));
        params.put("src", "androidphnx");
        params.put("srcv", "8.1.0");
        params.put("intl", LocaleInfo.forLocale(Locale.getDefault()).getCountry());
        params.put("language", LocaleInfo.forLocale(Locale.getDefault()).getLanguage());
    }

    static String getTopLevelDomainUrl(Context context, String baseUrl) {
        // The domain is read from default preferences under a key equal to the resource string's
        // own text, and the resource value itself is the fallback.
        String topLevelDomain = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(com.quatador.mobile.platform.phoenix.utils.R.string.oath_idp_top_level_domain), "");

        if (Util.isEmpty(topLevelDomain)) {
            topLevelDomain = context.getString(com.quatador.mobile.platform.phoenix.utils.R.string.oath_idp_top_level_domain);
        }

        // baseUrl is a format pattern that receives the domain: "%s/path" with domain "sample"
        // gives "sample/path". If neither source has a domain, an empty string is returned.
        if (!Util.isEmpty(topLevelDomain))
            return String.format(Locale.US, baseUrl, topLevelDomain);
        else return "";
    }

    /**
     * Pairs a country code, possibly replaced by an override and lower-cased by getCountry, with a
     * language-country tag.
     */
    static class LocaleInfo {
        private static Map<String, String> LANGUAGE_OVERRIDES = new HashMap<>();
        private static Map<String, String> COUNTRY_OVERRIDES;
        private String country;
        private String language;

        static {
            {
                LANGUAGE_OVERRIDES.put("zh-CN", "zh-Hans-CN");
                LANGUAGE_OVERRIDES.put("zh-TW", "zh-Hant-TW");
                LANGUAGE_OVERRIDES.put("zh-HK", "zh-Hant-HK");
            }

            COUNTRY_OVERRIDES = new HashMap<>();
            {
                COUNTRY_OVERRIDES.put("ar-JO", "xa");
                COUNTRY_OVERRIDES.put("en-GB", "uk");
                COUNTRY_OVERRIDES.put("en-JO", "xe");
                COUNTRY_OVERRIDES.put("es-US", "e1");
                COUNTRY_OVERRIDES.put("fr-CA", "cf");
                COUNTRY_OVERRIDES.put("ko-KR", "us");
                COUNTRY_OVERRIDES.put("pt-PT", "xp");
                COUNTRY_OVERRIDES.put("zh-CN", "us");
            }
        }

        private LocaleInfo(String country, String language) {
            this.country = country;
            this.language = language;
        }

        /**
         * For Locale("fr", "CA") the key is "fr-CA". The tag stays "fr-CA" because it has no
         * language override, and the country becomes "cf". For zh-TW the tag becomes "zh-Hant-TW",
         * and the country stays "TW", which getCountry lower-cases to "tw".
         */
        static LocaleInfo forLocale(Locale locale) {
            if (locale == null) {
                return new LocaleInfo("us", "en-US");
            }

            String country = locale.getCountry();
            // Locale.getCountry returns an empty string rather than null when no region is set. A
            // locale with only language "en" therefore keeps an empty country and the tag "en-".
            String resultCountry = country != null ? country : "us";

            String language = locale.getLanguage();
            if (language != null) {
                // Map legacy language codes to their current form
                language = normalizeLegacyCode(language);
            }
            String languageTag = "en-US";
            if (language != null && country != null) {
                String langCountry = language.toLowerCase() + "-" + country.toUpperCase();
                languageTag = mapLanguageTag(langCountry);
                if (COUNTRY_OVERRIDES.containsKey(langCountry)) {
                    resultCountry = COUNTRY_OVERRIDES.get(langCountry);
                }
            }

            // Arabic maps to country "xa" whatever region the locale carries.
            if ("ar".equalsIgnoreCase(language)) {
                resultCountry = "xa";
            }

            return new LocaleInfo(resultCountry, languageTag);
        }

        public String getLanguage() {
            return language;
        }

        private static String mapLanguageTag(String language) {
            if (LANGUAGE_OVERRIDES.containsKey(language)) {
                return LANGUAGE_OVERRIDES.get(language);
            }

            return language;
        }

        String getCountry() {
            return country.toLowerCase();
        }

        /**
         * Runs before the override lookups, so a locale reporting "iw" for Israel produces the key
         * and tag "he-IL".
         */
        private static String normalizeLegacyCode(String language) {
            switch (language) {
                case "iw":
                    return "he";
                case "in":
                    return "id";
                case "ji":
                    return "yi";
            }
            return language;
        }
    }
}
