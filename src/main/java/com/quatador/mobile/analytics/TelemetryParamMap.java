package com.quatador.mobile.analytics;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Class representing a Telemetry map object to provide safer usage of
 * {@link com.quatador.mobile.analytics.Config.TelemetryParam} when setting up tracking data.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class TelemetryParamMap extends TypeSafeMap {
    // Private so instances come only from withDefaults(), and every map starts with the default
    // keys already set.
    private TelemetryParamMap() {

    }

    /**
     * Returns a TelemetryParamMap initialized with default values.
     *
     * @return a new {@link TelemetryParamMap}
     */
    @NonNull
    public static TelemetryParamMap withDefaults() {
        // Defaults: sampling is not ignored, every counter and duration is 0, and the string
        // fields are "unknown". customParams and isAppForeground are not set here, so their keys
        // start out absent.
        return new TelemetryParamMap()
                .ignoreSampling(false)
                .bytesReceived(0)
                .bytesSent(0)
                .connectTime(0)
                .dnsResolutionTime(0)
                .firstByteTime(0)
                .numberOfRetries(0)
                .sslTime(0)
                .startTime(0)
                .uploadTime(0)
                .networkType("unknown")
                .requestId("unknown")
                .serverip("unknown")
                .sessionId("unknown")
                ;
    }


    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#BYTES_RECEIVED}
     *
     * @param bytes bytes received
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap bytesReceived(@IntRange(from = 0) long bytes) {
        // Each setter stores under its own key and returns this, so calls chain as in
        // withDefaults().
        put(Config.TelemetryParam.BYTES_RECEIVED, bytes);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#BYTES_SENT}
     *
     * @param bytes bytes sent
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap bytesSent(@IntRange(from = 0) long bytes) {
        put(Config.TelemetryParam.BYTES_SENT, bytes);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#CONNECT}
     *
     * @param time connection duration in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap connectTime(@IntRange(from = 0) long time) {
        put(Config.TelemetryParam.CONNECT, time);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#CUSTOM_PARAMS}
     *
     * @param params Map of custom tracking parameters
     * @return modified {@link TelemetryParamMap}
     */
    @SuppressWarnings("WeakerAccess")
    public @NonNull TelemetryParamMap customParams(Map<String, String> params) {
        // Not set by withDefaults(); the map is passed to put as given.
        put(Config.TelemetryParam.CUSTOM_PARAMS, params);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#DNS_RESOLUTION}
     *
     * @param time DNS resolution time in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap dnsResolutionTime(@IntRange(from = 0) long time) {
        put(Config.TelemetryParam.DNS_RESOLUTION, time);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#FIRST_BYTE}
     *
     * @param time time to first byte in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap firstByteTime(@IntRange(from = 0) long time) {
        put(Config.TelemetryParam.FIRST_BYTE, time);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#IGNORE_SAMPLING}
     *
     * @param ignore true to ignore sampling, false to send the sampled telemetry
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap ignoreSampling(boolean ignore) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignore);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#APP_STATE}
     *
     * @param state Is the application in the foreground
     * @return modified {@link TelemetryParamMap}
     */
    @SuppressWarnings("WeakerAccess")
    public @NonNull TelemetryParamMap isAppForeground(boolean state) {
        put(Config.TelemetryParam.APP_STATE, state);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#NETWORK_TYPE}
     *
     * @param type network type
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap networkType(@NonNull String type) {
        put(Config.TelemetryParam.NETWORK_TYPE, type);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#NUMBER_OF_RETRIES}
     *
     * @param retries number of retries
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap numberOfRetries(@IntRange(from = 0, to = 10) int retries) {
        // @IntRange is a lint hint only. Nothing here checks the 0 to 10 bound, so the int goes to
        // put unchanged.
        put(Config.TelemetryParam.NUMBER_OF_RETRIES, retries);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#REQUEST_ID}
     *
     * @param id request ID
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap requestId(@Nullable String id) {
        // Unlike networkType, this accepts null, so a caller may pass null where withDefaults()
        // put "unknown". The same holds for serverip and sessionId.
        put(Config.TelemetryParam.REQUEST_ID, id);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#SERVER_IP}
     *
     * @param ip server IP address
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap serverip(@Nullable String ip) {
        put(Config.TelemetryParam.SERVER_IP, ip);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#SESSION_ID}
     *
     * @param id session ID
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap sessionId(@Nullable String id) {
        put(Config.TelemetryParam.SESSION_ID, id);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#SSL_TIME}
     *
     * @param time time in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap sslTime(@IntRange(from = 0) long time) {
        put(Config.TelemetryParam.SSL_TIME, time);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#START_TIME_IN_MILLIS}
     *
     * @param time start time in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap startTime(@IntRange(from = 0) long time) {
        // Milliseconds per the javadoc; the default of 0 comes from withDefaults().
        put(Config.TelemetryParam.START_TIME_IN_MILLIS, time);
        return this;
    }

    /**
     * Set the value of {@link com.quatador.mobile.analytics.Config.TelemetryParam#UPLOAD}
     *
     * @param time upload time in ms
     * @return modified {@link TelemetryParamMap}
     */
    public @NonNull TelemetryParamMap uploadTime(@IntRange(from = 0) long time) {
        put(Config.TelemetryParam.UPLOAD, time);
        return this;
    }
}
