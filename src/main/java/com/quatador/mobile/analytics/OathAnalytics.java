/*
 * Static entry point for analytics; most public methods forward to AnalyticsImpl, usually to the
 * instance from getInstance. Most logging methods first check AnalyticsImpl.isEnabledFor with the
 * event name and return silently when it is false. They then pair a parameter map with the
 * matching withDefaults map as a fallback before delegating. logLocationEvent and logClick gate on
 * isInitialized instead. Setup goes through the Initializer builder: with creates it, chained
 * setters fill its settings, and init passes it to AnalyticsImpl.initialize.
 */
package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.FlurryModule;
import com.flurry.android.oath.OathAgent;
import com.yahoo.mobile.client.share.crashmanager.YCrashManagerConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The API for logging telemetry, locations, and event stats
 */
public final class OathAnalytics {

    /**
     * Throws so this static-only class cannot be instantiated, even via reflection.
     */
    private OathAnalytics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the ColdStart constant to its event-name key and reuses the timestamp overload of
     * logDurationEvent, so the same enabled check and map fallback apply; STALE_CONTENT is logged
     * as "cold_start_stale_content".
     */
    public static void logColdStartStats(@NonNull Config.ColdStart coldStartType,
                                         @IntRange(from = 1) long startTimeInMillis,
                                         @NonNull ColdStartParamMap coldStartParams) {
        String coldStartKey = Preconditions.NullChecks.requireNonNull(coldStartType.toString(), "Cold Start Type cannot be null");
        logDurationEvent(coldStartKey, startTimeInMillis, coldStartParams);
    }

    /**
     * Calls OathAgent directly, with no initialization or enabled check.
     */
    public static void startFlurryOathAgentSessionImmediately(Context context, String applicationKey) {
        OathAgent.startSessionImmediately(context, applicationKey);
    }

    /**
     * Global parameters skip the isEnabledFor and isInitialized checks; the overloads route
     * strings and ints to separate AnalyticsImpl setters.
     */
    public static void setGlobalParameter(@NonNull String key, @NonNull String value) {
        AnalyticsImpl.setStringParam(key, value);
    }

    public static void setGlobalParameter(@NonNull String key, int value) {
        AnalyticsImpl.setIntegerParam(key, value);
    }

    /**
     * Creates an {@link Initializer} for configuring and initializing the library.
     *
     * @return An instance of the {@link Initializer} class
     */
    public static Initializer with(@NonNull Application application, @NonNull String appKey, @IntRange(from = 1) long spaceId) {
        // Only builds the settings, with spaceId becoming the appId given to
        // YSNSnoopy.StartParams.create; AnalyticsImpl.initialize runs when init is called on the
        // result.
        return new Initializer(application, appKey, spaceId);
    }

    /**
     * Log an event and the associated parameters
     * @param eventName the name of the event that occurred
     * @param eventType a {@link Config.EventType} for what occurred
     * @param eventTrigger a {@link Config.EventTrigger} explaining how the event occurred
     * @param eventParamMap the {@link EventParamMap} containing the event's parameters
     */
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventType eventType,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap eventParamMap) {
        // Filtering happens before getInstance, so a disabled name causes no instance lookup and
        // nothing is forwarded.
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }
        final AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        // Each argument is paired with a fallback through firstNonNull: a STANDARD type, an
        // UNCATEGORIZED trigger, and a default map with userInteraction true, reason
        // USER_ANALYTICS and space id 0. Java evaluates EventParamMap.withDefaults() on every
        // call, even when a map was supplied.
        eventType = Preconditions.NullChecks.firstNonNull(eventType, Config.EventType.STANDARD);
        eventTrigger = Preconditions.NullChecks.firstNonNull(eventTrigger, Config.EventTrigger.UNCATEGORIZED);
        eventParamMap = Preconditions.NullChecks.firstNonNull(eventParamMap, EventParamMap.withDefaults());
        analytics.logEvent(eventName, eventType, eventTrigger, eventParamMap);
    }

    /**
     * Log an event, the default EventType is Standard
     * @param eventName the name of the event that occurred
     * @param eventTrigger a {@link Config.EventTrigger} explaining how the event occurred
     * @param eventParamMap the {@link EventParamMap} containing the event's parameters
     */
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap eventParamMap) {
        // Delegates to the four-argument overload, so the enabled check and fallbacks apply here
        // too.
        logEvent(eventName, Config.EventType.STANDARD, eventTrigger, eventParamMap);
    }

    /**
     * samplingPercentage is an int from 0 to 100 per its annotation, unlike
     * setTelemetryDefaultSamplingPercentage, which takes a 0-to-1 float.
     */
    public static void logDirectEvent(@NonNull String eventName,
                                      @NonNull EventParamMap eventParamMap,
                                      @IntRange(from = 0, to = 100) int samplingPercentage) {
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }

        final AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        // Only the map has a fallback here; eventName and the percentage go through unchanged.
        eventParamMap = Preconditions.NullChecks.firstNonNull(eventParamMap, EventParamMap.withDefaults());
        analytics.logDirectEvent(eventName, eventParamMap, samplingPercentage);
    }


    /**
     * Timestamp variant: startTimeInMillis, 1 or more by its annotation, goes to
     * AnalyticsImpl.logColdStart with the map. The map falls back to
     * ColdStartParamMap.withDefaults (network type "unknown", sampling not ignored).
     */
    public static void logDurationEvent(@NonNull String eventName,
                                        @IntRange(from = 1) long startTimeInMillis,
                                        @NonNull ColdStartParamMap startParamMap) {
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        startParamMap = Preconditions.NullChecks.firstNonNull(startParamMap, ColdStartParamMap.withDefaults());
        analytics.logColdStart(eventName, startTimeInMillis, startParamMap);
    }

    /**
     * Task variant: instead of a start time, it passes the Runnable and an optional Handler to
     * AnalyticsImpl.logColdStartWithTask, after the same enabled check and map fallback.
     */
    public static void logDurationEvent(@NonNull String eventName,
                                        @NonNull Runnable task,
                                        @Nullable Handler callbackThread,
                                        @NonNull ColdStartParamMap startParamMap) {
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        startParamMap = Preconditions.NullChecks.firstNonNull(startParamMap, ColdStartParamMap.withDefaults());
        analytics.logColdStartWithTask(eventName, task, callbackThread, startParamMap);
    }

    /**
     * Forwards only the name, with no parameter map, to AnalyticsImpl.logNamedEvent.
     */
    public static void logDurationStart(@NonNull String eventName) {
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        analytics.logNamedEvent(eventName);
    }

    /**
     * Unlike logDurationEvent, the map has no fallback, so a null coldStartParamMap reaches
     * AnalyticsImpl.logColdStartEvent as null.
     */
    public static void logDurationStop(@NonNull String eventName,
                                       @NonNull ColdStartParamMap coldStartParamMap) {
        if (!AnalyticsImpl.isEnabledFor(eventName)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        analytics.logColdStartEvent(eventName, coldStartParamMap);
    }

    /**
     * The enabled check uses memoryTag as the name; the context then goes through requireNonNull,
     * with the message "Context cannot be null", before being registered under that tag.
     */
    public static void logMemoryStats(@NonNull Context context, @NonNull String memoryTag) {
        if (!AnalyticsImpl.isEnabledFor(memoryTag)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        context = Preconditions.NullChecks.requireNonNull(context, "Context cannot be null");
        analytics.registerContext(memoryTag, context);
    }


    /**
     * Update the user id
     * @param userId an id associated with the user
     */
    public static void setUserId(@NonNull String userId) {
        // No initialization or enabled check is made before the identifier is set.
        AnalyticsImpl.setSnoopyIdentifier(userId);
    }

    public static void setLocationCriteria(@NonNull Criteria locationCriteria) {
        AnalyticsImpl.setLocationCriteria(locationCriteria);
    }

    /**
     * Gated on isInitialized rather than on an event name; locationParamMap is forwarded as given,
     * without a default map.
     */
    public static void logLocationEvent(@NonNull Location location, @Nullable EventParamMap locationParamMap) {
        if (!AnalyticsImpl.isInitialized()) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        analytics.logLocation(location, locationParamMap);
    }

    /**
     * Calls getInstance with no isInitialized or enabled check, as
     * setTelemetryDefaultSamplingPercentage also does.
     */
    public static void addTelemetrySamplingTable(@NonNull Map<String, Float> samplingTable) {
        AnalyticsImpl.getInstance().setMetrics(samplingTable);
    }

    /**
     * Logs a telemetry data point.
     *
     * @param logKey The key identifying the data set.
     */

    public static void logTelemetry(@NonNull String logKey,
                                    @NonNull String part,
                                    @IntRange(from = 100, to = 600) int statusCode,
                                    @NonNull TelemetryParamMap usageParams) {
        if (!AnalyticsImpl.isEnabledFor(logKey)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        usageParams = Preconditions.NullChecks.firstNonNull(usageParams, TelemetryParamMap.withDefaults());
        // This overload has no start time and passes -1 in that slot, so both overloads meet in
        // one AnalyticsImpl.logTelemetry call; statusCode is annotated 100 to 600.
        analytics.logTelemetry(logKey, part, -1, statusCode, usageParams);
    }

    /**
     * Same as the four-argument overload, except that the caller's startTime, 1 or more, replaces
     * the -1.
     */
    public static void logTelemetry(@NonNull String logKey,
                                    @NonNull String part,
                                    @IntRange(from = 1) long startTime,
                                    @IntRange(from = 100, to = 600) int statusCode,
                                    @NonNull TelemetryParamMap usageParams) {
        if (!AnalyticsImpl.isEnabledFor(logKey)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        usageParams = Preconditions.NullChecks.firstNonNull(usageParams, TelemetryParamMap.withDefaults());
        analytics.logTelemetry(logKey, part, startTime, statusCode, usageParams);
    }

    /**
     * Passes the params map, which may be null, and the isEnd flag to
     * AnalyticsImpl.setPersistentParams under logKey; no default map is substituted.
     */
    public static void logTelemetryEvent(@NonNull String logKey, @Nullable Map<String, String> params, boolean isEnd) {
        if (!AnalyticsImpl.isEnabledFor(logKey)) {
            return;
        }
        AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        analytics.setPersistentParams(logKey, params, isEnd);
    }

    /**
     * Gated on isInitialized only, so clicks are not filtered by name; both parameter maps are
     * forwarded unchanged, including null.
     */
    public static void logClick(long clickMillis, Map<String, Object> telemetryParams, Map<String, Object> yi13nParams) {
        if (!AnalyticsImpl.isInitialized()) {
            return;
        }
        final AnalyticsImpl analytics = AnalyticsImpl.getInstance();
        analytics.logTiming(clickMillis, telemetryParams, yi13nParams);
    }

    /**
     * This returns the space id used to track events, or null if not initialized
     */
    @Nullable
    public static String applicationSpaceId() {
        return AnalyticsImpl.isInitialized() ? AnalyticsImpl.getInstance().getSnoopyId() : null;
    }

    /**
     * To determine if any screen is currently in the foreground
     *
     * @return whether or not a screen is in the foreground or not
     */
    public static boolean isAppForeground() {
        return AnalyticsImpl.isSnoopyEnabled();
    }

    /**
     * Called when config updates
     *
     * @param responseObject the new config as a JSON response.
     */
    public static void onConfigurationChanged(JSONObject responseObject) {
        AnalyticsImpl.enableComscoreIfConfigured(responseObject);
    }

    /**
     * Enables Comscore.
     */
    public static void enableComscore() throws IllegalStateException {
        AnalyticsImpl.startComscore();
    }

    /**
     * The annotation bounds the value to a 0-to-1 fraction, so a quarter is 0.25 rather than 25;
     * getInstance is called without an initialization check.
     */
    public static void setTelemetryDefaultSamplingPercentage(@FloatRange(from = 0, to = 1) float percentage) {
        AnalyticsImpl.getInstance().setSampleRate(percentage);
    }

    public static void removeTelemetrySamplingTableKey(@NonNull String logKey) {
        AnalyticsImpl.getInstance().logDebug(logKey);
    }

    public static void enableTelemetry(@NonNull Context context, boolean trackingEnabled) {
        // The context passes through requireNonNull, with the message "Context cannot be null",
        // before tracking is switched.
        context = Preconditions.NullChecks.requireNonNull(context, "Context cannot be null");
        AnalyticsImpl.setTrackingEnabled(context, trackingEnabled);
    }

    /**
     * Collects the settings used to initialize the library.
     */
    public static final class Initializer {
        /**
         * Most options go into this YSNSnoopy.StartParams map under YSNSnoopy.ParamKeys keys;
         * consent, pulse and crash settings are kept in the separate fields below.
         */
        final YSNSnoopy.StartParams settings;
        /**
         * Left null until consentProvider is called.
         */
        ConsentProvider consentProvider;
        /**
         * False unless enableFlurryPulse(true) is called.
         */
        boolean flurryPulseEnabled;
        YCrashManagerConfig crashManagerConfig;

        /**
         * appId is the spaceId passed to OathAnalytics.with.
         */
        private Initializer(final Application application, final String appKey, final long appId) {
            settings = YSNSnoopy.StartParams.create(application, appKey, appId);
        }

        public Initializer consentProvider(ConsentProvider consentProvider){
            this.consentProvider = consentProvider;
            return this;
        }

        /**
         * Each setter writes one key into settings and returns this so calls can chain.
         */
        public Initializer delayFlushSchedule(boolean delay) {
            settings.put(YSNSnoopy.ParamKeys.delayFlushKey, delay);
            return this;
        }

        public Initializer enableFlurryPulse(boolean enable){
            flurryPulseEnabled = enable;
            return this;
        }

        /**
         * Stores the wrapped YSNSnoopy.YSNEnvironment in settings, not the Config enum; flavor and
         * logLevel do the same.
         */
        public Initializer environment(@NonNull Config.Environment environment) {
            settings.put(YSNSnoopy.ParamKeys.environmentKey, environment.environment);
            return this;
        }

        public Initializer flavor(@NonNull Config.Flavor flavor) {
            settings.put(YSNSnoopy.ParamKeys.flavorKey, flavor.flavor);
            return this;
        }

        public Initializer flurryIncludeBackgroundSessionsAsDAUs(final boolean shouldIncludeBgSessionsAsDaus) {
            settings.put(YSNSnoopy.ParamKeys.includeBgSessionsKey, shouldIncludeBgSessionsAsDaus);
            return this;
        }
        
        @Deprecated
        public Initializer flurryLogLifeCycleEvents(boolean enabled){
            return this;
        }

        public Initializer flurryModules(final List<FlurryModule> flurryModules) {
            settings.put(YSNSnoopy.ParamKeys.flurryModulesKey, flurryModules);
            return this;
        }

        /**
         * Returns void, so it ends the builder chain; the setters must come before it in that
         * chain.
         */
        public void init() {
            AnalyticsImpl.initialize(this);
        }

        public Initializer locationTracking(boolean enabled) {
            settings.put(YSNSnoopy.ParamKeys.locationKey, enabled);
            return this;
        }

        public Initializer logLevel(@NonNull Config.LogLevel logLevel) {
            settings.put(YSNSnoopy.ParamKeys.logLevelKey, logLevel.level);
            return this;
        }

        public Initializer outputTargeting(boolean isTrue) {
            settings.put(YSNSnoopy.ParamKeys.optOutTargetingKey, isTrue);
            return this;
        }

        /**
         * Only stored in the field; it is not written into settings.
         */
        public Initializer ycrashManagerConfig(@NonNull YCrashManagerConfig crashManagerConfig) {
            this.crashManagerConfig = crashManagerConfig;
            return this;
        }
    }
}
