/*
 * Runs the analytics calls through one singleton. Static methods handle setup and global
 * parameters, and instance methods turn typed parameter maps into the argument lists of YSNSnoopy
 * and TelemetryLogger. initialize must run first: isEnabledFor reports false until it finishes,
 * and startComscore throws before then. The helpers at the end replace missing map values with 0,
 * false, null or the unknown network type, so callers may leave any parameter out.
 */
package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out the {@link OathAnalytics} calls: events go to {@link YSNSnoopy}, which hands them to
 * its trackers, and telemetry goes to {@link TelemetryLogger}.
 */
final class AnalyticsImpl {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final AnalyticsImpl INSTANCE = new AnalyticsImpl();
    /**
     * volatile so that a flag written by initialize on one thread is seen by isEnabledFor on
     * another thread without locking.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean comscoreEnabled = false;

    private AnalyticsImpl() {
    }

    static AnalyticsImpl getInstance() {
        return INSTANCE;
    }

    static boolean isInitialized() {
        return initialized;
    }

    /**
     * Events are logged only once the library is initialized, and only under a name.
     */
    static boolean isEnabledFor(String eventName) {
        return initialized && !TextUtils.isEmpty(eventName);
    }

    /**
     * Starts the event hub with the initializer's settings, adding those it keeps in fields.
     */
    static synchronized void initialize(@NonNull OathAnalytics.Initializer initializer) {
        // The pulse flag is always added. A consent entry is added only when a provider exists,
        // and it is built once, here.
        YSNSnoopy.StartParams settings = initializer.settings;
        settings.put(YSNSnoopy.ParamKeys.flurryPulseKey, initializer.flurryPulseEnabled);
        if (initializer.consentProvider != null) {
            settings.put(YSNSnoopy.ParamKeys.consentKey, initializer.consentProvider.buildConsent());
        }
        Application application = settings.get(YSNSnoopy.ParamKeys.applicationKey);
        // The crash manager is set up before the hub starts, and only when a config was given. It
        // reads the application and key already present in the settings.
        if (initializer.crashManagerConfig != null) {
            YCrashManager.initialize(application, settings.get(YSNSnoopy.ParamKeys.flurryKey),
                    initializer.crashManagerConfig);
        }
        YSNSnoopy.getInstance().start(settings);
        // The flag is set last, so events are refused until start has returned. If start throws,
        // the flag stays false. synchronized keeps two initialize calls from running at once.
        initialized = true;
    }

    static boolean isSnoopyEnabled() {
        // Reports whether the hub sees the app in the foreground, which is separate from whether
        // initialize has run.
        return YSNSnoopy.getInstance().isInForeground();
    }

    static void setStringParam(String key, String value) {
        YSNSnoopy.getInstance().setGlobalParam(key, value);
    }

    static void setIntegerParam(String key, int value) {
        YSNSnoopy.getInstance().setGlobalIntegerParam(key, value);
    }

    static void setSnoopyIdentifier(String userId) {
        YSNSnoopy.getInstance().setUserId(userId);
    }

    static void setLocationCriteria(Criteria locationCriteria) {
        YSNSnoopy.getInstance().setLocationCriteria(locationCriteria);
    }

    static void setTrackingEnabled(@NonNull Context context, boolean trackingEnabled) {
        TelemetryLogger.getInstance().setTelemetryEnabled(trackingEnabled, context);
    }

    /**
     * Starts Comscore when the configuration's "enableComscore" flag is true.
     */
    static void enableComscoreIfConfigured(@Nullable JSONObject configuration) {
        // optBoolean gives false when the key is missing, so a configuration without the entry
        // starts nothing.
        if (configuration != null && configuration.optBoolean("enableComscore", false)) {
            startComscore();
        }
    }

    static void startComscore() throws IllegalStateException {
        // Throws when called before initialize, and the exception also reaches callers that come
        // through enableComscoreIfConfigured.
        if (!initialized) {
            throw new IllegalStateException("OathAnalytics must be initialized before Comscore is enabled");
        }
        comscoreEnabled = true;
    }

    /**
     * The map's reason code is the mask of trackers the event goes to, its space id the event's
     * space, its sdk name the event's details and its priority list the event's tags.
     */
    void logEvent(String eventName, Config.EventType eventType, Config.EventTrigger eventTrigger,
                  @NonNull EventParamMap params) {
        // Missing entries come back as null and get defaults. For example, a map holding only
        // SPACE_ID 123 sends space 123, no user interaction, reason 0, and null for the custom
        // params, linked views, sdk name and priority.
        Long spaceId = params.get(Config.EventParam.SPACE_ID);
        Boolean userInteraction = params.get(Config.EventParam.USER_INTERACTION);
        Config.ReasonCode reasonCode = params.get(Config.EventParam.REASON_CODE);
        YSNSnoopy.getInstance().routeEvent(eventName, eventType.eventType,
                spaceId == null ? 0 : spaceId,
                userInteraction != null && userInteraction,
                customParams(params),
                params.get(Config.EventParam.LINKED_VIEWS),
                reasonCode == null ? 0 : reasonCode.value,
                params.get(Config.EventParam.SDK_NAME),
                eventTrigger.eventTrigger,
                params.get(Config.EventParam.PARAM_PRIORITY),
                null);
    }

    /**
     * The map's custom params and host name are passed along with the caller's sampling
     * percentage.
     */
    void logDirectEvent(String eventName, @NonNull EventParamMap params, int samplingPercentage) {
        YSNSnoopy.getInstance().logDirectEvent(eventName, customParams(params), samplingPercentage,
                params.get(Config.EventParam.LOG_DIRECT_HOST_NAME));
    }

    /**
     * Logs a duration already measured by the caller.
     */
    void logColdStart(String eventName, long durationMillis, @NonNull ColdStartParamMap params) {
        // A map without IGNORE_SAMPLING or NETWORK_TYPE sends false and the unknown network type.
        TelemetryLogger.getInstance().logDuration(ignoreSampling(params), eventName, durationMillis,
                networkType(params), params.get(Config.TelemetryParam.CUSTOM_PARAMS));
    }

    void logColdStartWithTask(String eventName, Runnable task, @Nullable Handler callbackThread,
                              @NonNull ColdStartParamMap params) {
        // The task and the optional callback handler go to the logger unchanged, so callbackThread
        // may be null.
        TelemetryLogger.getInstance().logTimedEvent(ignoreSampling(params), eventName, task, callbackThread,
                networkType(params), params.get(Config.TelemetryParam.CUSTOM_PARAMS));
    }

    /**
     * Pairs with logColdStartEvent, which makes the matching stop call under the same event name.
     */
    void logNamedEvent(String eventName) {
        TelemetryLogger.getInstance().logDurationStart(eventName);
    }

    void logColdStartEvent(String eventName, @Nullable ColdStartParamMap params) {
        // Unlike the other cold-start calls, params may be null here. Every value then falls back
        // to its default, and null is sent for the custom params.
        TelemetryLogger.getInstance().logDurationStop(ignoreSampling(params), eventName, networkType(params),
                params == null ? null : params.get(Config.TelemetryParam.CUSTOM_PARAMS));
    }

    void registerContext(String memoryTag, @NonNull Context context) {
        TelemetryLogger.getInstance().logMemoryUsage(memoryTag, context);
    }

    void logLocation(@NonNull Location location, @Nullable EventParamMap params) {
        // Each custom value becomes a string through String.valueOf, so 5 becomes "5" and a null
        // value becomes "null". With no custom map, null is passed.
        Map<String, String> locationParams = null;
        Map<String, ?> custom = params == null ? null : params.get(Config.EventParam.CUSTOM_PARAMS);
        if (custom != null) {
            locationParams = new HashMap<>();
            for (Map.Entry<String, ?> entry : custom.entrySet()) {
                locationParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        YSNSnoopy.getInstance().logLocation(location, locationParams);
    }

    void setMetrics(@NonNull Map<String, Float> samplingTable) {
        TelemetryLogger.getInstance().setSamplingRates(samplingTable);
    }

    /**
     * A start time below 1 means none is known: the duration is then sent as -1 and the map's
     * start time is used.
     */
    void logTelemetry(String logKey, String part, long startTime, int statusCode,
                      @NonNull TelemetryParamMap params) {
        // For example, startTime 1000 with now at 1500 gives duration 500 and start 1000.
        // startTime 0 gives duration -1 and the map's START_TIME_IN_MILLIS, or 0 when that is
        // absent.
        long duration = startTime > 0 ? System.currentTimeMillis() - startTime : -1;
        long start = startTime > 0 ? startTime : longValue(params.get(Config.TelemetryParam.START_TIME_IN_MILLIS));
        Integer retries = params.get(Config.TelemetryParam.NUMBER_OF_RETRIES);
        Boolean ignoreSampling = params.get(Config.TelemetryParam.IGNORE_SAMPLING);
        // The status code is sent as text, so 200 becomes "200". Missing byte counts, phase times
        // and retries are sent as 0.
        TelemetryLogger.getInstance().logNetworkTiming(ignoreSampling != null && ignoreSampling,
                params.get(Config.TelemetryParam.SESSION_ID), params.get(Config.TelemetryParam.REQUEST_ID),
                logKey, start, duration, part,
                longValue(params.get(Config.TelemetryParam.BYTES_RECEIVED)),
                longValue(params.get(Config.TelemetryParam.BYTES_SENT)),
                longValue(params.get(Config.TelemetryParam.SSL_TIME)),
                String.valueOf(statusCode),
                retries == null ? 0 : retries,
                params.get(Config.TelemetryParam.NETWORK_TYPE),
                longValue(params.get(Config.TelemetryParam.DNS_RESOLUTION)),
                longValue(params.get(Config.TelemetryParam.CONNECT)),
                longValue(params.get(Config.TelemetryParam.FIRST_BYTE)),
                longValue(params.get(Config.TelemetryParam.UPLOAD)),
                params.get(Config.TelemetryParam.SERVER_IP));
    }

    /**
     * Sends a named telemetry event with the given parameters; isEnd marks the last event of its
     * kind, which is never sampled away.
     */
    void setPersistentParams(String logKey, @Nullable Map<String, String> params, boolean isEnd) {
        TelemetryLogger.getInstance().logEvent(isEnd, logKey, params);
    }

    void logTiming(long clickMillis, Map<String, Object> telemetryParams, Map<String, Object> yi13nParams) {
        YSNSnoopy.getInstance().logClickEvent(clickMillis, telemetryParams, yi13nParams);
    }

    String getSnoopyId() {
        return YSNSnoopy.getInstance().getSpaceIdString();
    }

    void setSampleRate(float rate) {
        TelemetryLogger.getInstance().setDefaultSamplingRate(rate);
    }

    void logDebug(String logKey) {
        TelemetryLogger.getInstance().removeSamplingRate(logKey);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static Map<String, Object> customParams(@NonNull EventParamMap params) {
        // The cast is unchecked and compiles only because of the suppression. The map is passed on
        // as the same object.
        Map<String, ?> custom = params.get(Config.EventParam.CUSTOM_PARAMS);
        return custom == null ? null : (Map<String, Object>) custom;
    }

    private static boolean ignoreSampling(@Nullable ColdStartParamMap params) {
        // A null map and a missing flag both give false.
        Boolean ignore = params == null ? null : params.get(Config.TelemetryParam.IGNORE_SAMPLING);
        return ignore != null && ignore;
    }

    @NonNull
    private static String networkType(@Nullable ColdStartParamMap params) {
        String networkType = params == null ? null : params.get(Config.TelemetryParam.NETWORK_TYPE);
        // Never returns null, so every telemetry call gets a network type.
        return networkType == null ? OathAnalyticsUtils.NetworkTypes.UNKNOWN : networkType;
    }

    private static long longValue(@Nullable Long value) {
        // Unboxes a missing value to 0, so a null Long never reaches a long parameter.
        return value == null ? 0 : value;
    }
}
