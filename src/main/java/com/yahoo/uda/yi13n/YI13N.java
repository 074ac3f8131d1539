package com.yahoo.uda.yi13n;

import android.location.Location;
import android.webkit.WebView;

import java.net.CookieStore;
import java.util.Map;

/**
 * Defines the interface for YI13N methods.
 */
public interface YI13N {
    /**
     * Keys looked up in configuration Properties. AppDataProvider defaults APP_NAME to "not set"
     * and APP_TYPE to "prod", and falls back to the package's version name when APP_VERSION is
     * absent.
     */
    String YWA_PROJECT_ID = "ywaprjid";
    String APP_NAME = "appname";
    String APP_VERSION = "appvers";
    String APP_TYPE = "apptype";
    String DEV_MODE = "devmode";
    String FLUSH_FREQUENCY = "flushfreq";
    String ENABLE_LOCATION_LOGGING = "enable_location_logging";
    String ENABLE_CONSOLE_LOGGING = "enable_console_logging";
    String APP_LEVEL_SPACEID = "appspid";
    String OVERRIDABLE_GEO_SERVER = "__overridable_geo_server";
    String OVERRIDABLE_YQL_SERVER = "__overridable_yql_server";

    // config keys for collector options
    // the maximum number of events kept in memory
    String MAX_EVENT_COUNT_MEMORY = "YI13NConfigOptionInMemoryMaxEvents";
    // the maximum number of files
    String MAX_FILE_COUNT = "YI13NConfigOptionMaxFileCount";

    /**
     * Development mode of the SDK.
     */
    enum DevMode
    {
        /**
         * toString gives the lower-case form, so STAGING becomes "staging". The empty-string
         * return after the switch is only there to satisfy the compiler.
         */
        DEBUG, PROD, STAGING, MANUAL;

        @Override
        public String toString()
        {
            switch (this)
            {
                case PROD:
                    return "prod";
                case DEBUG:
                    return "debug";
                case STAGING:
                    return "staging";
                case MANUAL:
                    return "manual";
            }
            return "";
        }
    }

    /**
     * Application lifecycle event types.
     */
    enum LifeCycleEventType
    {
        /**
         * toString yields short names that differ from the constant names, for example
         * APP_BACKGROUND becomes "app_bg" and APP_INACTIVE becomes "app_inact". Renaming a
         * constant leaves these names unchanged, but editing the switch changes them.
         */
        APP_START,
        APP_STOP,
        APP_BACKGROUND,
        APP_FOREGROUND,
        APP_ACTIVE,
        APP_INACTIVE;

        @Override
        public String toString()
        {
            switch (this)
            {
                case APP_START:
                    return "app_start";

                case APP_STOP:
                    return "app_stop";

                case APP_BACKGROUND:
                    return "app_bg";

                case APP_FOREGROUND:
                    return "app_fg";

                case APP_ACTIVE:
                    return "app_act";

                case APP_INACTIVE:
                    return "app_inact";
            }
            return "";
        }
    }

    /**
     * Error codes.
     */
    interface Error
    {
        /**
         * The B or AO cookie is not set.
         */
        int B_AO_COOKIE_NOT_SET = 101;

        /**
         * The directory for YI13N could not be created.
         */
        int DIRECTORY_NOT_CREATED = 105;

        /**
         * This error code means YI13N failed to write to disk.
         */
        int FAILED_TO_WRITE_TO_DISK = 103;

        /**
         * Initialization has not been done.
         */
        int INIT_NOT_DONE = 104;

        /**
         * The location service is disabled.
         */
        int LOCATION_SERVICE_DISABLED = 102;
    }

    /**
     * Telemetry event types.
     */
    enum TelemetryEventType
    {
        /**
         * Timeable events.
         */
        TelemetryEventTypeTimeable(1),

        /**
         * Network events.
         */
        TelemetryEventTypeNetworkComm(2),

        /**
         * Parse events.
         */
        TelemetryEventTypeParse(3),

        /**
         * View render events.
         */
        TelemetryEventTypeViewRender(4),

        /**
         * Image download events.
         */
        TelemetryEventTypeImageDownload(5);

        /**
         * Telemetry.toJSONObject writes this number under "telemtype". Constants use 1 to 5, and
         * typeForVal must stay in step with them.
         */
        protected final int val;

        TelemetryEventType(int val)
        {
            this.val = val;
        }

        public int getVal()
        {
            return val;
        }

        /**
         * Maps a stored number back to a type. Any value outside 1 to 5, including 0 or negatives,
         * falls back to TelemetryEventTypeImageDownload instead of failing. That makes a bad value
         * indistinguishable from 5.
         */
        public static TelemetryEventType typeForVal(int val)
        {
            switch (val)
            {
                case 1:
                    return TelemetryEventTypeTimeable;
                case 2:
                    return TelemetryEventTypeNetworkComm;
                case 3:
                    return TelemetryEventTypeParse;
                case 4:
                    return TelemetryEventTypeViewRender;
                case 5:
                    return TelemetryEventTypeImageDownload;
                default:
                    return TelemetryEventTypeImageDownload;
            }
        }
    }

    /**
     * This interface can serve as the callback that you will pass to certain YI13N methods
     * (for example, forceRefreshAsync())
     */
    interface CompletionCallback
    {
        /**
         * onCompleted signals the end of a certain operation. For statusCode, see Error interface.
         * @param statusCode - status code (see interface Error)
         */
        void onCompleted(int statusCode);
    }

    /**
     * Sets a custom user id.
     * @param param - the parameter name
     * @param paramVal - the parameter value
     * @return if set is successful
     */
    boolean setCustomUID(String param, String paramVal);

    /**
     * Sets a batch parameter.
     * @param key - key of the batch parameter
     * @param value - value of the batch parameter
     */
    void setBatchParam(String key, Integer value);

    void setBatchParam(String key, String value);

    /**
     * Remove a batch param, example:
     * YI13N.removeBatchParam(YI13N.APP_NAME)
     * @param key - the key to the parameter to be removed
     */
    void removeBatchParam(String key);

    /**
     * Get the current batch parameter value by the key.
     * @param key - key to fetch value from.
     * @return - current value of the key.
     */
    String getBatchParamValue(String key);

    /**
     * Set the cookie value into the CookieStore.
     * @param key - the key to set.
     * @param value - the value to set.
     */
    void setCookieValue(String key, String value);

    /**
     * Get the first visit timestamp.
     * @return first visit timestamp.
     */
    int getFirstVisitTimestamp();

    /**
     * Get the CookieStore object that contains the cookies.
     * @return cookie store
     */
    CookieStore getCookies();

    /**
     * Log a lifecycle event, for example, APP_STOP, APP_START, etc.
     * @param eventType - lifecycle event type
     * @param pageParams - page parameters
     */
    void logLifeCycleEvent(LifeCycleEventType eventType, PageParams pageParams);

    /**
     * Enable or disable tracking of location.
     * @param value - if value is true, location tracking will be enabled.
     */
    void enableLocationTracking(boolean value);

    /**
     * Log a screenview event.
     * @param eventName - name of the event.
     * @param pageParams - the PageParam object passed in by the user.
     */
    void logScreenview(String eventName, PageParams pageParams);

    /**
     * Log the screenview event with a specified timestamp.
     * @param eventName - name of the event.
     * @param pageParams - the PageParam object passed in by the user.
     * @param timestamp - time stamp of the event
     */
    void logScreenview(String eventName, long timestamp, PageParams pageParams);

    /**
     * Log the screenview event with a specified timestamp.
     * @param eventName - name of the event.
     * @param timestamp - time stamp of the event
     * @param pageParams - the PageParam object passed in by the user.
     * @param linkViews - the list of links shown on the screenview
     */
    void logScreenview(String eventName, long timestamp, PageParams pageParams, LinkViews linkViews);

    /**
     * Log an event.
     * @param eventName - name of the event.
     * @param pageParams - the PageParam object passed in by the user.
     */
    void logEvent(String eventName, PageParams pageParams);

    /**
     * Log an event with a specified timestamp.
     * @param eventName - name of the event.
     * @param pageParams - the PageParam object passed in by the user.
     * @param timestamp - time stamp of the event
     */
    void logEvent(long timestamp, String eventName, PageParams pageParams);

    /**
     * Log an event with a specified timestamp.
     * @param eventName - name of the event.
     * @param timestamp - time stamp of the event
     * @param pageParams - the PageParam object passed in by the user.
     * @param linkViews - the list of links shown on the screenview
     */
    void logEvent(long timestamp, String eventName, PageParams pageParams, LinkViews linkViews);


    /**
     * Log a raw event.
     * @param target - target of the event
     * @param pageParams - the PageParam object passed in by the user.
     * @param eventType - type of the event
     * @param payload - the raw content of the event.
     */
    void logDirectEvent(String target, PageParams pageParams, int eventType, String payload);

    /**
     * Log a raw event.
     * @param target - target of the event
     * @param pageParams - the PageParam object passed in by the user.
     * @param eventType - type of the event
     */
    void logDirectEvent(String target, PageParams pageParams, int eventType);

    /**
     * Log a click.
     * @param eventType - the type of the event.
     * @param pageParams - the PageParam object passed in by the user.
     * @param botInfo - information regarding the Link being clicked.
     */
    void logClick(long eventType, PageParams pageParams, ClickInfo botInfo);

    /**
     * Log a location.
     * @param location - location object
     * @param params - pageparams, passed in by the user.
     */
    void logLocation(Location location, PageParams params);

    /**
     * Log a location.
     * @param location - location object
     * @param params - pageparams in the form of a hashmap, passed in by the user.
     */
    void logLocation(Location location, Map<String, String> params);

    /**
     * Log telemetry data.
     * @param eventType - telemetry event type
     * @param payload - telemetry data
     */
    void logTelemetry(TelemetryEventType eventType, String payload);

    /**
     * Force a flush.
     */
    void flush();

    /**
     * Refreshes YI13N data asynchronously.
     * @param callback signals the end of a certain operation. For statusCode, see Error interface.
     */
    void forceRefreshAsync(CompletionCallback callback);

    /**
     * Sets the download partner.
     * @param referrer - the partner
     */
    void setDownloadPartner(String referrer);

    /**
     * Sets the download distributor.
     * @param referrer - the distributor
     */
    void setDownloadDistributor(String referrer);

    /**
     * Sets the download referrer.
     * @param referrer - the referrer
     */
    void setDownloadReferrer(String referrer);

    /**
     * Attach a web view to track.
     *
     * @param webView - WebView
     * @param callback - the callback is called upon completion
     */
    void trackWebView(WebView webView, YI13N.CompletionCallback callback);

    void setOneTrackProperty(int mask);
}
