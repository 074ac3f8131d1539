package com.quatador.mobile.analytics;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central class for Telemetry logging. It handles the communication between your application code and Snoopy. It
 * samples the events and formats them before forwarding them to the Snoopy class.
 *
 * Note: This is a package-private class. Do not use it directly.
 */
class TelemetryLogger {

    /**
     * Eager singleton: the constructor runs when the class loads and takes the shared executor and
     * the YSNSnoopy instance.
     */
    private static final TelemetryLogger INSTANCE = new TelemetryLogger();

    private boolean enabled = false;
    private Map<String, Float> samplingRates = null;
    private float defaultSamplingRate = 1.0f;
    private Map<String, Long> startTimes = null;
    private Random random = null;
    private Executor executor = null;
    private YSNSnoopy snoopy;

    private TelemetryLogger() {
        executor = ThreadPoolExecutorSingleton.getInstance();
        random = new Random(System.currentTimeMillis());
        // Keyed by event name, so starting the same name twice overwrites the first start time.
        startTimes = new HashMap<String, Long>();
        snoopy = YSNSnoopy.getInstance();
    }

    /**
     * getInstance
     */
    @NonNull
    static TelemetryLogger getInstance() {
        return INSTANCE;
    }

    /**
     * This function checks whether or not to log the event based on the given sampling rate.
     * it uses sampling rate per event or it uses the default sampling rate otherwise.
     *
     * @param name name of the event
     * @return true, if event was sampled and selected for sending to backend and false otherwise.
     */
    private boolean shouldSendEvent(@NonNull String name) {
        // Null or empty names are never sampled in, whatever the rates.
        if (name == null || name.equals("")) {
            return false;
        }

        float rate = defaultSamplingRate;
        // if custom sampling rate is available use
        // it instead of default
        if (samplingRates != null) {
            // Per-event rates override the default. They are looked up by the string passed to
            // shouldLog, which for network events is the url, not the name.
            if (samplingRates.containsKey(name)) {
                rate = samplingRates.get(name);
            }

            // if rate is greater than one, this means
            // it is intentionally being set to
            // log always
            if (rate > 1.0f) {
                // The above-1 and below-0 checks only run when per-event rates exist. The default
                // is already clamped to [0, 1] by setDefaultSamplingRate.
                return true;
            }

            // if less than zero zero it now so we are sure the
            // rate will never go below zero
            if (rate < 0.0f) {
                rate = 0.0f;
            }
        }

        // A rate of exactly 1 skips the dice roll. nextFloat returns a value in [0, 1), and the
        // event is dropped when the roll exceeds the rate. So a rate of 0.25 keeps roughly one
        // event in four, and a rate of 0 still keeps a roll of exactly 0.0.
        if (rate != 1.0f) {
            float val = random.nextFloat();
            if (val > rate) {
                log("Skipping event - dice roll: " + val, 3);
                log("Name: " + name, 3);
                return false;
            }
        }

        return true;
    }

    void removeSamplingRate(String key) {
        if (samplingRates != null && key != null) {
            samplingRates.remove(key);
        }
    }

    /**
     * Copies the caller's map before it is handed to the executor, so later changes by the caller
     * do not reach the queued event. A null or empty map gives null, and so does a
     * ConcurrentModificationException while copying. In each case the event is sent without custom
     * parameters.
     */
    @Nullable
    Map<String, String> shallowCopy(Map<String, String> original) {
        if (original == null) {
            return null;
        }
        if (original.isEmpty()) {
            return null;
        }
        try {
            return new HashMap<String, String>(original);
        } catch (ConcurrentModificationException e) {
            log("Exception while doing shallow copy. " + e.getMessage(), 6);
        }
        return null;
    }

    /**
     * Returns true if the tag should be logged.
     *
     * @param ignoreSampling True if it will be logged regardless of the sample settings
     * @param tag            The tag to be checked
     * @return True if the tag should be logged, either because ignoreSampling can overrule sampling logic or because
     * it is is in the sample pool
     */
    private boolean shouldLog(boolean ignoreSampling, @NonNull String tag) {
        // When telemetry is disabled every event is blocked, even with ignoreSampling true.
        return isEnabled() && (ignoreSampling || shouldSendEvent(tag));
    }

    void setSamplingRates(@NonNull Map<String, Float> rates) {
        if (rates == null) {
            return;
        }
        // Rates are merged into the existing map, not replaced; removeSamplingRate drops a single
        // one. ConcurrentHashMap rejects null keys and values, so a rates map containing either
        // throws from putAll.
        if (samplingRates == null) {
            samplingRates = new ConcurrentHashMap<String, Float>();
        }
        samplingRates.putAll(rates);
    }

    /**
     * To set default sampling rate for all your telemetry calls, unless they are overridden later at the time of logging
     * a telemetry.
     *
     * @param rate the new sampling rate to be used, the legal values of sampling rate is between 0 and 1
     *             inclusive. Values less than 0 will be corrected to 0 - which is effectively the same as turning off
     *             sampling (not recording any event). Values above 1 will be corrected to 1 (each event will be
     *             recorded). Note: Setting this value to less than or equal to zero, will effectively disable Telemetry
     *             sampling.
     */
    void setDefaultSamplingRate(@FloatRange(from = 0,to = 1) float rate) {
        if (rate < 0) {
            defaultSamplingRate = 0f;
        } else if (rate > 1f) {
            defaultSamplingRate = 1f;
        } else {
            defaultSamplingRate = rate;
        }
    }

    /**
     * To enable or disable Telemetry recording sampled events.
     *
     * @param telemetryEnabled true to enable telemetry, false to disable telemetry
     */
    void setTelemetryEnabled(boolean telemetryEnabled, @NonNull Context context) {
        // A null context leaves the current enabled state unchanged.
        if(context == null) {
            return;
        }

        // we should respect what was set during build time and if that is off
        // we should not honor any further messages that are turning on Telemetry
        // during runtime.
        enabled = context.getResources().getBoolean(R.bool.ENABLE_TELEMETRY);
        // The build-time flag is a ceiling: when it is false, passing true here still leaves
        // telemetry off.
        if(enabled)
            enabled = telemetryEnabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Logs the memory usage of the application
     */
    void logMemoryUsage(@NonNull String name, @NonNull Context context) {
        // Memory events always go through sampling. There is no ignoreSampling option, and
        // dispatch gets false below to match.
        if (shouldLog(false, name)) {
            if (context == null) {
                log("Context is null - skipping memory logging", 5);
                return;
            }

            final String vers = "6.3.2";

            // Only the application context is captured by the background task, not the caller's
            // context.
            final Context appContext = context.getApplicationContext();
            final ActivityManager activityManager = (ActivityManager)(appContext.getSystemService(Context.ACTIVITY_SERVICE));
                if (activityManager == null) {
                        return;
                    }
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Only the process whose name equals the package name reports. Processes with
                    // other names, such as a ":" suffix, are skipped, and the break means at most
                    // one event is sent.
                    for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                        if (processInfo.processName.equals(appContext.getPackageName())) {
                            final int[] pids = new int[1];
                            // Pull the phone's memory usage for the current process.
                            pids[0] = processInfo.pid;
                            final Debug.MemoryInfo[] memoryInfos =
                                    activityManager.getProcessMemoryInfo(pids);

                            JSONObject telemetryJson = new JSONObject();

                            // 1. version
                            putJson(telemetryJson, "ver", vers);
                            // 2. event name
                            putJson(telemetryJson, "name", name);

                            if (memoryInfos != null && memoryInfos.length > 0) {
                                // getTotalPss is in kilobytes. -1 marks that no memory info came
                                // back.
                                putJson(telemetryJson, "memory", memoryInfos[0].getTotalPss());
                            } else {
                                putJson(telemetryJson, "memory", -1);
                            }

                            dispatch(false, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, telemetryJson);
                            log(telemetryJson.toString(), 3);

                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs a named event with optional properties
     *
     */
    void logEvent(boolean ignoreSampling, @NonNull String name, @Nullable Map<String, String> properties) {
        if (shouldLog(ignoreSampling, name)) {
            sendEvent(name, properties);
        }
    }

    /**
     * Sends without checking isEnabled or sampling, and always marks the event with
     * c-ignore_sampling. logEvent is the entry point that applies both checks.
     */
    void sendEvent(@NonNull final String eventName, @Nullable final Map<String, String> properties) {
        final Map<String, String> params = shallowCopy(properties);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String vers = "6.3.2";
                JSONObject telemetryJson = new JSONObject();
                putJson(telemetryJson, "ver", vers);
                putJson(telemetryJson, "name", eventName);
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Custom keys get a "c-" prefix so they cannot overwrite built-in fields
                        // such as "name" or "ver".
                        putJson(telemetryJson, "c-" + e.getKey(), e.getValue());
                    }
                }
                dispatch(true,YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, telemetryJson);
                log(telemetryJson.toString(), 3);
            }
        });
    }

    void logDurationStart(@NonNull String name) {
        // uptimeMillis stops during deep sleep, so time asleep is not counted in the duration.
        startTimes.put(name, SystemClock.uptimeMillis());
    }

    void logDurationStop(boolean ignoreSampling, @NonNull String name, @NonNull String networkType,
                                @Nullable Map<String, String> properties) {
        // A stop without a matching start only logs a warning. The entry is removed after logging,
        // so a second stop for the same name also lands in the else branch.
        Long startTime = startTimes.get(name);
        if(startTime != null) {
            long endTime = SystemClock.uptimeMillis();
            logDuration(ignoreSampling, name, (endTime - startTime), networkType, properties);
            startTimes.remove(name);
        } else {
            log("logDurationStop event name not found: " + name, 5);
        }
    }

    /**
     * Logs a duration as a Snoopy Event
     *
     */
    void logDuration(boolean ignoreSampling, @NonNull String name, @IntRange(from =0) final long duration,
                            @NonNull String networkType, @Nullable Map<String, String> properties) {

        if (shouldLog(ignoreSampling, name)) {
            final Map<String, String> params = shallowCopy(properties);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String vers = "6.3.2";
                    JSONObject telemetryJson = new JSONObject();
                    putJson(telemetryJson, "ver", vers);
                    putJson(telemetryJson, "name", name);
                    // The duration is sent as a string, like the other numeric fields.
                    putJson(telemetryJson, "dur", String.valueOf(duration));

                    // A null networkType simply leaves "nwt" out.
                    if (networkType != null) {
                        putJson(telemetryJson, "nwt", networkType);
                    }

                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            putJson(telemetryJson, "c-" + e.getKey(), e.getValue());
                        }
                    }

                    dispatch(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, telemetryJson);
                    log(telemetryJson.toString(), 3);
                }
            });
        }
    }

    /**
     * Without a handler, the runnable runs on the calling thread and the duration covers its whole
     * run. With a handler, the runnable is only posted, so the stop is taken right after posting.
     * A null runnable gives a near-zero duration.
     */
    void logTimedEvent(boolean ignoreSampling, @NonNull String name, @NonNull Runnable toBeTimed,
                              @Nullable Handler handler, @NonNull String networkType,
                              @Nullable Map<String, String> properties ) {
        logDurationStart(name);
        if(toBeTimed != null) {
            if (handler != null) {
                handler.post(toBeTimed);
            } else {
                toBeTimed.run();
            }
        }
        logDurationStop(ignoreSampling, name, networkType, properties);
    }

    /**
     * Logs a network event
     * @param sessionId session unique ID to identify user or client
     * @param interactionId  interaction ID which identifies this particular transaction (per user) with server
     * @param name name network communication
     * @param startTime start time of network transaction
     * @param duration duration of network transaction
     * @param url URL path
     * @param responseSize response size
     * @param httpStatus status code for the network transaction
     * @param retryCount number of retry counts for the network transaction
     * @param networkType network type such as 4G
     * @param extra extra parameters
     */
    void logNetworkEvent(boolean ignoreSampling, final String sessionId, final String interactionId,
                                @NonNull String name, @IntRange(from =0) long startTime,
                                @IntRange(from =-1) long duration,
                                @NonNull String url, @IntRange(from =0) long responseSize, @NonNull String httpStatus,
                                @IntRange(from =0, to =10) int retryCount, @NonNull String networkType,
                                @Nullable Map<String, String> extra) {

        // Network events are sampled by url, so per-event rates for them must be keyed by the url.
        if (shouldLog(ignoreSampling, url)) {
            final Map<String, String> params = shallowCopy(extra);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject telemetryJson =
                            buildNetworkEvent(sessionId, interactionId, name, startTime, duration, url,
                                    responseSize, httpStatus, retryCount, networkType, params);
                    dispatch(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, telemetryJson);
                    log(telemetryJson.toString(), 3);
                }
            });
        }
    }

    /**
     * Logs a network event
     * @param sessionId session unique ID to identify user or client
     * @param interactionId  interaction ID which identifies this particular transaction (per user) with server
     * @param name name network communication
     * @param startTime start time of network transaction
     * @param duration duration of network transaction
     * @param url URL path
     * @param responseSize response size
     * @param httpStatus status code for the network transaction
     * @param retryCount number of retry counts for the network transaction
     * @param networkType network type such as 4G
     * @param foreground if network communication took place when application was in foreground
     * @param extra extra parameters
     */
    void logNetworkEventWithState(boolean ignoreSampling, final String sessionId, final String interactionId,
                                @NonNull String name, @IntRange(from =0) long startTime,
                                @IntRange(from =-1) long duration,
                                @NonNull String url, @IntRange(from =0) long responseSize, String httpStatus,
                                @IntRange(from =0, to =10) int retryCount, @NonNull String networkType,
                                final boolean foreground, @Nullable Map<String, String> extra) {
        if (shouldLog(ignoreSampling, url)) {
            final Map<String, String> params = shallowCopy(extra);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject telemetryJson =
                            buildNetworkEvent(sessionId, interactionId, name, startTime, duration, url,
                                    responseSize, httpStatus, retryCount, networkType, params);

                    // app_state is the only field this variant adds to the shared network payload.
                    if (foreground) {
                        putJson(telemetryJson, "app_state", "foreground");
                    } else {
                        putJson(telemetryJson, "app_state", "background");
                    }

                    dispatch(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, telemetryJson);
                    log(telemetryJson.toString(), 3);
                }
            });
        }
    }

    /**
     * Logs network event timing
     * @param sessionId session unique ID to identify user or client
     * @param interactionId  interaction ID which identifies this particular transaction (per user) with server
     * @param name name network communication
     * @param startTime start time of network transaction
     * @param duration duration of network transaction
     * @param url URL path
     * @param receivedBytes response size
     * @param sentBytes sent bytes
     * @param sslMs SSL time in milliseconds
     * @param httpStatus http status for the network communication
     * @param retryCount number of retry counts for the network communication
     * @param networkType network type such as 4G
     * @param dnsMs DNS time in milliseconds
     * @param connectMs time to connect
     * @param fallbackMs value reported as "fb" in milliseconds
     * @param upstreamMs upstream time in milli seconds
     * @param serverIp ip address of the server
     */
    void logNetworkTiming(boolean ignoreSampling, final String sessionId, final String interactionId,
                                @NonNull String name, @IntRange(from =0) final long startTime,
                                @IntRange(from =-1) final long duration,
                                @NonNull String url, @IntRange(from =0) final long receivedBytes, @IntRange(from =0) final long sentBytes,
                                @IntRange(from =0) final long sslMs, @NonNull String httpStatus,
                                @IntRange(from =0, to =10) final int retryCount, @NonNull String networkType,
                                @IntRange(from =0) final long dnsMs,
                                @IntRange(from =0) final long connectMs, @IntRange(from =0) final long fallbackMs,
                                @IntRange(from =0) final long upstreamMs, @Nullable String serverIp) {
        // Unlike the other network methods, this one takes no custom parameters, and
        // buildNetworkEvent gets null extras.
        if (shouldLog(ignoreSampling, url)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // receivedBytes fills the shared "bytes_recv" field. The timing fields below
                    // are millisecond counts written as strings.
                    JSONObject telemetryJson =
                            buildNetworkEvent(sessionId, interactionId, name, startTime, duration, url,
                                    receivedBytes, httpStatus, retryCount, networkType, null);

                    // distinct parameters
                    putJson(telemetryJson, "bytes_sent", String.valueOf(sentBytes));

                    // timing
                    putJson(telemetryJson, "ssl", String.valueOf(sslMs));
                    putJson(telemetryJson, "dns", String.valueOf(dnsMs));
                    putJson(telemetryJson, "con", String.valueOf(connectMs));
                    putJson(telemetryJson, "fb", String.valueOf(fallbackMs));
                    putJson(telemetryJson, "up", String.valueOf(upstreamMs));

                    // server ip
                    if (serverIp != null) {
                        putJson(telemetryJson, "sip", serverIp);
                    }

                    dispatch(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, telemetryJson);
                    log(telemetryJson.toString(), 3);
                }
            });
        }
    }

    /**
     * Builds the fields shared by all network events. sid and rid are omitted when null. Numbers
     * are written as strings; for example, a startTime of 1500 becomes "1500".
     */
    @NonNull
    private JSONObject buildNetworkEvent(@Nullable String sessionId, @Nullable String interactionId,
                                         @NonNull String name, @IntRange(from =0) long startTime,
                                         @IntRange(from =0) long duration,
                                         @NonNull String url, @IntRange(from =0) long responseSize, String httpStatus,
                                         @IntRange(from =0, to =10) int retryCount, @NonNull String networkType,
                                         @Nullable Map<String, String> extra) {
        final String vers = "6.3.2";
        JSONObject telemetryJson = new JSONObject();
        if (sessionId != null) {
            putJson(telemetryJson, "sid", sessionId);
        }
        if (interactionId != null) {
            putJson(telemetryJson, "rid", interactionId);
        }

        putJson(telemetryJson, "ver", vers);
        putJson(telemetryJson, "name", name);
        putJson(telemetryJson, "stms", String.valueOf(startTime));
        putJson(telemetryJson, "dur", String.valueOf(duration));
        putJson(telemetryJson, "url", url);
        putJson(telemetryJson, "bytes_recv", String.valueOf(responseSize));
        // org.json removes a key when it is put with a null value, so a null httpStatus leaves
        // "httpstatus" out.
        putJson(telemetryJson, "httpstatus", httpStatus);
        putJson(telemetryJson, "retries", String.valueOf(retryCount));
        putJson(telemetryJson, "nwt", networkType);

        // Extras go last and carry a "c-" prefix, so they never replace a built-in field.
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                putJson(telemetryJson, "c-" + e.getKey(), e.getValue());
            }
        }
        return telemetryJson;
    }

    /**
     * The flag is added after the payload is built. A custom parameter named "ignore_sampling" is
     * also stored as "c-ignore_sampling", so this flag overwrites it.
     */
    private void dispatch(boolean ignoreSampling, YSNSnoopy.YSNTelemetryEventType type, JSONObject json) {
        if (ignoreSampling) {
            putJson(json, "c-ignore_sampling", true);
        }
        snoopy.logTelemetry(type, json.toString());
    }

    @SuppressLint("MissingPermission")
    @NonNull
    static String getNetworkType(Context context) {
        // Always returns a non-null name. "unknown" covers a null context, no active network and
        // unlisted connection types.
        if(context == null) {
            return "unknown";
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        return getNetworkTypeName(activeInfo);
    }

    @NonNull
    static String getNetworkTypeName(NetworkInfo info) {
        boolean connected = info != null && info.isConnectedOrConnecting();
        if(connected) {
            switch(info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // For mobile data the subtype name is reported, for example "LTE", not a
                    // generic "mobile".
                    return info.getSubtypeName();
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "bluetooth";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_WIMAX:
                    // WiMAX connections are reported as "wwan".
                    return "wwan";
                default:
                    return "unknown";
            }
        }
        return "unknown";
    }

    /**
     * A JSONException, for example from a null key, is only logged. That key is skipped and the
     * rest of the payload is still sent.
     */
    private void putJson(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            log("Error: " + e.getMessage(), 6);
        }
    }

    private void log(String msg, int level) {
        if (Log.sLogLevel > 3) {
            return;
        }
    }
}
