/*
 * Holds the app-wide configuration as a static map of string keys to typed values and reads it
 * through typed getters that return fixed defaults when the map is empty or a key is absent. A
 * subclass or same-package code installs the map with setConfig; every static getter reads that
 * one shared map, so the configuration must be set before values are read. On creation the
 * application starts a background task that builds and caches a user-agent string by filling a
 * configurable template with the app version and device build fields. The version name, code and
 * combined string are read lazily from the package manager the first time any of them is
 * requested.
 */
package cn.pelsanex.core.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebSettings;

import cn.pelsanex.core.BasicApplication;
import cn.pelsanex.toolkit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;

/**
 * The constructor stores each new instance in a static field, so getInstance returns the most
 * recently constructed application object, or null before one exists.
 */
public class BaseApplication extends BasicApplication {

    /**
     * Each KEY_ constant is a lookup key for the config map, and lookups match the string value,
     * not the constant's name, which matters where the two differ, as with
     * KEY_SYNCADATPER_CARDDAV_SERVER holding "CARD_DAV_SERVER". Within this class only
     * KEY_GIT_HASHES, KEY_UA_TEMPLATE and KEY_UA_PUSH_TEMPLATE are read.
     */
    public static final String KEY_APP_ID = "APP_ID";
    public static final String KEY_FLICKR_GROUP = "FLICKR_GROUP";
    public static final String KEY_LOGIN_FORGOT_PASSWORD_URL = "LOGIN_FORGOT_PASSWORD_URL";
    public static final String KEY_CAPTCHA_URL = "CAPTCHA_URL";
    public static final String KEY_CAPTCHA_DONE_URL = "CAPTCHA_DONE_URL";
    public static final String KEY_CAPTCHA_FAIL_URL = "CAPTCHA_FAIL_URL";
    public static final String KEY_PROFILE_URL = "PROFILE_URL";
    public static final String KEY_MRS_URL = "MRS_URL";
    public static final String KEY_MRS_SECRET = "MRS_SECRET";
    public static final String KEY_APP_ID_MRS = "APP_ID_MRS";
    public static final String KEY_APP_ID_REGISTRATION = "APP_ID_REGISTRATION";
    public static final String KEY_REGISTRATION_DESKTOP_URL = "REGISTRATION_DESKTOP_URL";
    public static final String KEY_REGISTRATION_DESKTOP_DONE_URL = "REGISTRATION_DESKTOP_DONE_URL";
    public static final String KEY_REGISTRATION_SMS_INFO_URL = "REGISTRATION_SMS_INFO_URL";
    public static final String KEY_PROGRESSIVE_REGISTRATION_URL = "PROGRESSIVE_REGISTRATION_URL";
    public static final String KEY_RECOVER_DONE_URL = "RECOVER_DONE_URL";
    public static final String KEY_SMS_MESSAGE_OVERRIDE = "SMS_MESSAGE_OVERRIDE";
    public static final String KEY_ENABLE_FLICKR_RECOVER = "ENABLE_FLICKR_RECOVER";
    public static final String KEY_YMAD_CONFIG_URL = "YMAD_CONFIG_URL";
    public static final String KEY_YMAD_AD_URL = "YMAD_AD_URL";
    public static final String KEY_UPDATE_URL = "UPDATE_URL";
    public static final String KEY_HOCKEY_SERVER = "HOCKEY_SERVER";
    public static final String KEY_WEATHER_YQL_ENDPOINT = "WEATHER_YQL_ENDPOINT";
    public static final String KEY_WEATHER_YQL_ENDPOINT_ALERT = "WEATHER_YQL_ENDPOINT_ALERT";
    public static final String KEY_WEATHER_YQL_ENV = "WEATHER_YQL_ENV";
    public static final String KEY_YSECRET = "YSECRET";
    public static final String KEY_IS_RELEASE = "IS_RELEASE";
    public static final String KEY_OAUTH_CONSUMER_KEY = "OAUTH_CONSUMER_KEY";
    public static final String KEY_OAUTH_CONSUMER_SECRET = "OAUTH_CONSUMER_SECRET";
    public static final String KEY_ENABLE_HOCKEY = "ENABLE_HOCKEY";
    public static final String KEY_CHECK_INTERVAL = "CHECK_INTERVAL";
    public static final String KEY_UA_TEMPLATE = "UA_TEMPLATE";
    public static final String KEY_UA_PUSH_TEMPLATE = "UA_PUSH_TEMPLATE";
    public static final String KEY_YEAR_BUILT = "YEAR_BUILT";
    public static final String KEY_BUILD_ID = "BUILD_ID";
    public static final String KEY_TARGET = "TARGET";
    public static final String KEY_GIT_HASHES = "GIT_HASHES";
    public static final String KEY_SIDEBAR_SDK_NAME = "SIDEBAR_SDK_NAME";
    public static final String KEY_SYNCADATPER_CARDDAV_SERVER = "CARD_DAV_SERVER";
    public static final String KEY_ENABLE_CARD_SEARCH = "ENABLE_CARD_SEARCH";
    public static final String KEY_CHECK_INTERVAL_SECURITY_DISABLED = "CHECK_INTERVAL_SECURITY_DISABLED";
    public static final String KEY_CHECK_INTERVAL_THREASHOLD = "CHECK_INTERVAL_THREASHOLD";
    public static final String KEY_MAXUPDATE_TIME_LEASE = "MAXUPDATE_TIME_LEASE";
    public static final String KEY_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_PACKAGE_NAME_BASE = "PACKAGE_NAME_BASE";
    public static final String KEY_ENFORCE_DOMAIN_VALIDATION = "ENFORCE_DOMAIN_VALIDATION";
    public static final String KEY_IGNORE_SSL_ERROR_FOR_WEBVIEW = "IGNORE_SSL_ERROR_FOR_WEBVIEW";
    public static final String KEY_HANDOFF_URL = "HANDOFF_URL";
    public static final String KEY_MAX_MEMORY_USAGE = "MAX_MEMORY_USAGE";
    public static final String KEY_MAX_PERCENT_CLEANUP = "MAX_PERCENT_CLEANUP";
    public static final String KEY_DISK_CACHE_DIR = "DISK_CACHE_DIR";
    public static final String KEY_DISK_CACHE_SIZE = "DISK_CACHE_SIZE";
    public static final String KEY_IMAGE_CACHE_SIZE = "IMAGE_CACHE_SIZE";
    public static final String KEY_SEARCH_SUGGEST_URL_HOST_PATH_TEMPLATE = "SEARCH_SUGGEST_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_REPORT_A_PROBLEM_URL = "REPORT_A_PROBLEM_URL";
    public static final String KEY_TOS_LINK = "TOS_LINK";
    public static final String KEY_PRIVACY_LINK = "PRIVACY_LINK";
    public static final String KEY_LEAGAL_AND_PRIVACY_LINK = "LEAGAL_AND_PRIVACY_LINK";
    public static final String KEY_APP_DATA_DIR = "APP_DATA_DIR";
    public static final String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String KEY_HTTP_CONNECTION_TIMEOUT = "HTTP_CONNECTION_TIMEOUT";
    public static final String KEY_ISSUE_SCRUMB_CRUMB = "ISSUE_SCRUMB_CRUMB";
    public static final String KEY_REPORT_A_PROBLEM_URL_SSL = "REPORT_A_PROBLEM_URL_SSL";
    public static final String KEY_SMART_CONTACTS_CLOUD_URL = "SMART_CONTACTS_CLOUD_URL";
    public static final String KEY_ENABLE_PROGRESSIVE_REGISTRATION = "ENABLE_PROGRESSIVE_REGISTRATION";
    public static final String KEY_ENABLE_PASSWORD_REQUIRED = "ENABLE_PASSWORD_REQUIRED";
    public static final String KEY_IS_OVERLAY_ACTIONBAR = "IS_OVERLAY_ACTIONBAR";
    public static final String KEY_CRASHANALYTICS_APPID = "CRASHANALYTICS_APPID";
    public static final String KEY_CRASHANALYTICS_EXPIRATION = "CRASHANALYTICS_EXPIRATION";
    public static final String KEY_ENABLE_CRASHANALYTICS = "ENABLE_CRASHANALYTICS";
    public static final String KEY_LOGIN_ENVIRONMENT = "LOGIN_ENVIRONMENT";
    public static final String KEY_YI13N_YWA_PROJECT_ID = "YI13N_YWA_PROJECT_ID";
    public static final String KEY_DEBUG_LEVEL = "DEBUG_LEVEL";
    public static final String KEY_ENABLE_INSTRUMENTATION = "ENABLE_INSTRUMENTATION";
    public static final String KEY_ENABLE_TELEMETRY = "ENABLE_TELEMETRY";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_LOGIN = "OVERRIDE_ACTIVITY_ANIMATION_LOGIN";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_SIGNUP = "OVERRIDE_ACTIVITY_ANIMATION_SIGNUP";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_RECOVER = "OVERRIDE_ACTIVITY_ANIMATION_RECOVER";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT = "OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT";
    public static final String KEY_ENABLE_MANDATORY_SIGNIN = "ENABLE_MANDATORY_SIGNIN";
    public static final String KEY_YCONFIG_SDK_NAME = "YCONFIG_SDK_NAME";
    public static final String KEY_SIDEBAR_SDK_VERSION = "SIDEBAR_SDK_VERSION";
    public static final String KEY_MANDATORY_SIGN_IN = "MANDATORY_SIGN_IN";
    public static final String KEY_TRAFFIC_SPLITTER_ENV = "TRAFFIC_SPLITTER_ENV";
    public static final String KEY_TRAFFIC_SPLITTER_URL_PRODUCTION = "TRAFFIC_SPLITTER_URL_PRODUCTION";
    public static final String KEY_TRAFFIC_SPLITTER_URL_STAGING = "TRAFFIC_SPLITTER_URL_STAGING";
    public static final String KEY_TRAFFIC_SPLITTER_URL_DEV = "TRAFFIC_SPLITTER_URL_DEV";
    public static final String KEY_MAX_VIDEOS_PER_LOAD = "MAX_VIDEOS_PER_LOAD";
    public static final String KEY_MAX_IMAGES_FIRST_LOAD = "MAX_IMAGES_FIRST_LOAD";
    public static final String KEY_MAX_IMAGES_NEXT_LOAD = "MAX_IMAGES_NEXT_LOAD";
    public static final String KEY_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_ENABLE_VOICE_SEARCH = "ENABLE_VOICE_SEARCH";
    public static final String KEY_ENABLE_SHARE = "ENABLE_SHARE";
    public static final String KEY_MMC_MEDIA_SERVER = "MMC_MEDIA_SERVER";
    public static final String KEY_ENFORCE_HTTPS_VALIDATION = "ENFORCE_HTTPS_VALIDATION";
    public static final String KEY_ENABLE_CIPHER = "ENABLE_CIPHER";
    public static final String KEY_LOCATION_UPDATE_MIN_TIME = "LOCATION_UPDATE_MIN_TIME";
    public static final String KEY_LOCATION_UPDATE_MIN_DIST = "LOCATION_UPDATE_MIN_DIST";
    public static final String KEY_SEARCH_ENTRY_POINT_ORIGIN = "SEARCH_ENTRY_POINT_ORIGIN";
    public static final String KEY_APPGW_URL = "APPGW_URL";
    public static final String KEY_APPS_MANIFEST_URL = "APPS_MANIFEST_URL";
    public static final String KEY_ENABLEMENT_MANIFEST_URL = "ENABLEMENT_MANIFEST_URL";
    public static final String KEY_PARTNER_NAME = "PARTNER_NAME";
    public static final String KEY_PARTNER_VERSION = "PARTNER_VERSION";
    public static final String KEY_SPLASH_BACKGROUND_RESOURCE = "SPLASH_BACKGROUND_RESOURCE";
    public static final String KEY_SHOULD_SHOW_SPLASH = "SHOULD_SHOW_SPLASH";
    public static final String KEY_SHOULD_SHOW_SPLASH_MASK = "SHOULD_SHOW_SPLASH_MASK";
    public static final String KEY_SPLASH_SHOW_TIME = "SPLASH_SHOW_TIME";
    public static final String KEY_SETTING_INITIAL_SHOW_LOCATION_WEATHER = "SETTING_INITIAL_SHOW_LOCATION_WEATHER";
    public static final String KEY_SETTING_ENABLE_DOWNLOAD_ONLY_IN_WIFI = "SETTING_ENABLE_DOWNLOAD_ONLY_IN_WIFI";
    public static final String KEY_ENABLE_DEBUG_ENVIRONMENT = "ENABLE_DEBUG_ENVIRONMENT";
    public static final String KEY_FALLBACK_ENVIRONMENT = "FALLBACK_ENVIRONMENT";
    public static final String KEY_ACCOUNT_THEME = "ACCOUNT_THEME";
    public static final String KEY_PROPERTY_SHORTNAME = "PROPERTY_SHORTNAME";
    public static final String KEY_ACCOUNT_SDK_NAME = "ACCOUNT_SDK_NAME";
    public static final String KEY_ACCOUNT_SDK_VERSION = "ACCOUNT_SDK_VERSION";
    public static final String KEY_YCONFIG_SDK_VERSION = "YCONFIG_SDK_VERSION";
    public static final String KEY_ACCOUNT_SHOW_3PA_LINK = "ACCOUNT_SHOW_3PA_LINK";
    public static final String KEY_ACCOUNT_3PA_URL_1 = "ACCOUNT_3PA_URL_1";
    public static final String KEY_ACCOUNT_3PA_URL_2 = "ACCOUNT_3PA_URL_2";
    public static final String KEY_ACCOUNT_MODIFIED_PERMISSION = "ACCOUNT_MODIFIED_PERMISSION";
    public static final String KEY_ACCOUNT_HIDE_SIGNUP = "ACCOUNT_HIDE_SIGNUP";
    public static final String KEY_ACCOUNT_HIDE_ON_PAUSE = "ACCOUNT_HIDE_ON_PAUSE";
    public static final String KEY_ACCOUNT_UPGRADE_URL = "ACCOUNT_UPGRADE_URL";
    public static final String KEY_ACCOUNT_TYPE_FOR_AUTHENTICATOR = "ACCOUNT_TYPE_FOR_AUTHENTICATOR";
    public static final String KEY_AMONG_YAHOO_APP_PERMISSION = "AMONG_YAHOO_APP_PERMISSION";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_MARKET = "DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_MARKET";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_TRACKER_URL = "DEEPLINK_CHECK_INSTALL_TIMEOUT_TRACKER_URL";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_LOADING = "DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_LOADING";
    public static final String KEY_DEEPLINK_SYNC_TIME = "DEEPLINK_SYNC_TIME";
    public static final String KEY_DEEPLINK_SYNC_MIN_TTL = "DEEPLINK_SYNC_MIN_TTL";
    public static final String KEY_DEEPLINK_NOTIFICATION_ENABLED = "DEEPLINK_NOTIFICATION_ENABLED";
    public static final String KEY_ENABLE_CONSUMPTION_MODE = "ENABLE_CONSUMPTION_MODE";
    public static final String KEY_APP_ID_LOGIN = "APP_ID_LOGIN";
    public static final String KEY_APP_VERSION_LOGIN = "APP_VERSION_LOGIN";
    public static final String KEY_CARD_TEMPLATE_VERSION = "CARD_TEMPLATE_VERSION";
    public static final String KEY_CARD_URL_HOST_PATH_TEMPLATE = "CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    /**
     * Set by the constructor rather than by getInstance, so it stays null until the application
     * object has been created.
     */
    @Deprecated
    private static BaseApplication instance;
    /**
     * Cached results of getUserAgent, one per flag value; null means not yet built, and once set
     * they are not rebuilt.
     */
    private String userAgent;
    private String pushUserAgent;
    /**
     * Package-private and static, so every getter reads the same map and same-package code can
     * reach it directly; it stays null until setConfig runs, and setConfig swaps the reference, so
     * later changes to the passed map are visible here.
     */
    static Map<String, Object> config;
    /**
     * versionName doubles as the initialized marker: initVersionInfo and all three version getters
     * test it for null before trusting versionCode or versionString.
     */
    private String versionName;
    private int versionCode;
    private String versionString;


    public BaseApplication() {
        instance = this;
    }

    /**
     * Looks up this app's own package with no extra flags. If the lookup throws
     * NameNotFoundException or NullPointerException, the fields fall back to "notInit", -1 and
     * "notInit", so a failed lookup still leaves a non-null version name and string.
     */
    private void initVersionInfo() {

        if (versionName == null) {
            PackageInfo pinfo = null;
            try {
                pinfo = this.getPackageManager().getPackageInfo(this.getApplicationInfo().packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // no log
            } catch (NullPointerException e) {
                // no log
            }
            if (pinfo != null) {
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
                // The combined string joins name and code with a dot, for example name "2.3" and
                // code 45 give "2.3.45". If the package reports a null versionName, versionName
                // stays null, so the next getter call queries the package manager again, and
                // versionString becomes "null.45".
                versionString = pinfo.versionName + "." + pinfo.versionCode;
            } else {
                versionName = "notInit";
                versionCode = -1;
                versionString = "notInit";
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the regular (non-push) user agent off the main thread so a later caller finds it
        // cached; the task reads KEY_UA_TEMPLATE, so the config map needs to be in place when it
        // runs.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                getUserAgent(false);
                return null;
            }
        }.execute();
    }


    @Deprecated
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Renders the KEY_GIT_HASHES list as text. Each entry is a String[] of name/value pairs: the
     * first pair starts a new line as "name: value" and each further pair goes on its own
     * tab-indented line. For example {"core", "a1", "ui", "b2"} yields "\ncore: a1\n\tui: b2".
     * Because index i + 1 is read, each array that Utils.isEmpty does not skip needs an even
     * length of at least two, or ArrayIndexOutOfBoundsException is thrown.
     */
    public static String formatGITHashes() {
        // getArrayListConfig returns null when the key is absent or not an ArrayList, and the loop
        // below dereferences the list, so KEY_GIT_HASHES must hold an ArrayList.
        ArrayList<String[]> array = getArrayListConfig(KEY_GIT_HASHES);
        StringBuilder result = new StringBuilder();

        for (String[] pairs : array) {
            if (!Utils.isEmpty(pairs)) {
                result.append('\n');
                result.append(pairs[0]);
                result.append(": ");
                result.append(pairs[1]);

                if (pairs.length > 2) {
                    for (int i = 2; i < pairs.length; i += 2) {
                        result.append("\n\t");
                        result.append(pairs[i]);
                        result.append(": ");
                        result.append(pairs[i + 1]);
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Replaces the configuration settings with the given map.
     */
    protected static void setConfig(HashMap<String, Object> configList) {
        config = configList;
    }

    /**
     * Returns the stored list itself under an unchecked cast; element types are not checked here,
     * so a wrong T surfaces later as a ClassCastException where an element is used. Returns null
     * when the map is empty or the value is absent or not an ArrayList.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayListConfig(String key) {
        if (Utils.isEmpty(config) || !(config.get(key) instanceof ArrayList)) {
            return null;
        }
        return (ArrayList<T>) config.get(key);
    }

    /**
     * Returns false for an empty map or an absent key, so a missing flag reads as disabled. The
     * cast needs the stored value to be a Boolean; any other type throws ClassCastException.
     */
    public static boolean getBooleanConfig(String key) {
        if (Utils.isEmpty(config)) {
            return false;
        }

        Boolean b = (Boolean) config.get(key);
        return (b != null && b);
    }

    /**
     * Like the other numeric getters, returns -1 both for an empty map and for an absent key, so a
     * stored -1 cannot be told apart from a missing value. The cast is to the exact wrapper type:
     * a value stored as an Integer throws ClassCastException here rather than being narrowed.
     */
    public static byte getByteConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Byte b = (Byte) config.get(key);
        return b != null ? b : -1;
    }

    /**
     * Uses a space character as its default, where the numeric getters use -1.
     */
    public static char getCharConfig(String key) {
        if (Utils.isEmpty(config)) {
            return ' ';
        }

        Character c = (Character) config.get(key);
        return c != null ? c : ' ';
    }

    /**
     * Unlike the other getters this has no empty check and dereferences config directly, so
     * setConfig must have been called first; the returned set is the map's own key view, not a
     * snapshot.
     */
    public static Set<String> getConfigKeySet() {
        return config.keySet();
    }

    /**
     * The value must be stored as a Double, for example 1.0 rather than 1; an Integer or Long here
     * throws ClassCastException.
     */
    public static double getDoubleConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Double d = (Double) config.get(key);
        return d != null ? d : -1;
    }

    /**
     * Exact Float cast, so a stored Double throws instead of being converted.
     */
    public static float getFloatConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Float f = (Float) config.get(key);
        return f != null ? f : -1;
    }

    /**
     * Exact Integer cast, so a value stored as Long, such as 5L, throws instead of returning 5.
     */
    public static int getIntConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Integer i = (Integer) config.get(key);
        return i != null ? i : -1;
    }

    /**
     * Exact Long cast; an Integer value throws, and -1 doubles as the missing-value result.
     */
    public static long getLongConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Long l = (Long) config.get(key);
        return l != null ? l : -1;
    }

    /**
     * Exact Short cast with the same -1 default as the other numeric getters.
     */
    public static short getShortConfig(String key) {
        if (Utils.isEmpty(config)) {
            return -1;
        }

        Short s = (Short) config.get(key);
        return s != null ? s : -1;
    }

    /**
     * Returns null both for an empty map and for an absent key; a non-String value throws
     * ClassCastException.
     */
    public static String getStringConfig(String key) {
        if (Utils.isEmpty(config)) {
            return null;
        }
        return (String) config.get(key);
    }

    /**
     * Builds and caches one of two user agents: isFromPush selects the push template and
     * pushUserAgent cache, otherwise the regular template and userAgent cache. Both fill the
     * template with "1.0", the app version, and Build DEVICE, MANUFACTURER, MODEL, VERSION.RELEASE
     * and ID in that order; String.format ignores surplus arguments, so a template with fewer
     * specifiers still formats.
     */
    public String getUserAgent(boolean isFromPush) {
        if (isFromPush && this.pushUserAgent == null) {
            // The push path has no fallback: an IllegalFormatException from its template goes to
            // the caller, and the cache stays null so the next call tries again.
            this.pushUserAgent = String.format(getStringConfig(KEY_UA_PUSH_TEMPLATE), "1.0", getVersion(),
                    Build.DEVICE, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.ID);
        }

        if (!isFromPush && this.userAgent == null) {
            // If the template needs more arguments than the seven given, for example eight %s
            // specifiers, String.format throws MissingFormatArgumentException, a subclass of
            // IllegalFormatException, and the catch below retries with the WebView default user
            // agent inserted as the first argument.
            try {
                this.userAgent = String.format(getStringConfig(KEY_UA_TEMPLATE), "1.0", getVersion(),
                        Build.DEVICE, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.ID);
            } catch (IllegalFormatException e) {
                // Only the default WebView user-agent string is read. No WebView is built.
                String defaultUserAgent = null;
                // The default user agent is requested only when an application context exists;
                // otherwise an empty string takes its place, so the retry still passes eight
                // arguments.
                if (getApplicationContext() != null) {
                    defaultUserAgent = WebSettings.getDefaultUserAgent(this);
                }

                // The retry has no catch of its own; if the template also fails with eight
                // arguments, the exception leaves this method and userAgent stays null.
                this.userAgent = String.format(getStringConfig(KEY_UA_TEMPLATE),
                        defaultUserAgent == null ? "" : defaultUserAgent, "1.0",
                        getVersion(),
                        Build.DEVICE, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                        Build.ID);
            }
        }

        // Each flag value returns only its own cache, so building one user agent does not build
        // the other.
        return isFromPush ? this.pushUserAgent : this.userAgent;
    }


    /**
     * The first call to any of the three version getters triggers the package lookup; later calls
     * return the stored values.
     */
    public String getVersion() {
        if (versionName == null) {
            initVersionInfo();
        }
        return versionName;
    }

    /**
     * Tests versionName rather than versionCode because versionCode is 0 before initialization and
     * -1 after a failed lookup, so neither value marks the uninitialized state.
     */
    public int getVersionCode() {
        if (versionName == null) {
            initVersionInfo();
        }
        return versionCode;
    }

    /**
     * Returns the dotted name-and-code string built by initVersionInfo, or "notInit" after a
     * failed lookup.
     */
    public String getVersionString() {
        if (versionName == null) {
            initVersionInfo();
        }
        return versionString;
    }

}
