/*
 * Records named events and telemetry through a single Logger that the host installs with
 * initLogger; until one is set, every send is dropped without error. Callers take a fresh
 * EventBuilder for each event and fill its parameter map through chained setters. They finish with
 * sendTelemetry, which passes only those parameters, or with logEvent, which first adds device and
 * locale data. Event ids are built from a shared prefix plus a suffix.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for logging events and telemetry.
 */
public class PrivacyLog {

    /**
     * Every event id starts with the same "privacy_" prefix, so this one reads
     * "privacy_network_success".
     */
    static final String NETWORK_SUCCESS = "privacy_" + "network_success";
    static final String NETWORK_FAILURE = "privacy_" + "network_failure";

    static final String PREPARE_DASHBOARD = "privacy_" + "prepare_dashboard";
    static final String DASHBOARD_SUCCESS = "privacy_" + "dashboard_success";
    static final String DASHBOARD_FAILURE = "privacy_" + "dashboard_failure";

    static final String PREPARE_DO_NOT_SELL_LINK = "privacy_" + "prepare_do_not_sell_link";
    static final String PREPARE_DO_NOT_SELL_LINK_SUCCESS = "privacy_" + "prepare_do_not_sell_link_success";
    static final String PREPARE_DO_NOT_SELL_LINK_FAILURE = "privacy_" + "prepare_do_not_sell_link_failure";

    static final String FETCH_LEGAL_LINKS = "privacy_" + "fetch_legal_links";
    static final String FETCH_LEGAL_LINKS_SUCCESS = "privacy_" + "fetch_legal_links_success";

    static final String CACHED_TRAP_EXISTS = "privacy_" + "cached_trap_exists";
    static final String CACHED_TRAP_EXPIRED = "privacy_" + "cached_trap_expired";
    static final String FETCH_TRAP_SUCCESS = "privacy_" + "fetch_trap_success";
    static final String FETCH_TRAP_FAILURE = "privacy_" + "fetch_trap_failure";

    static final String CLEAR_CACHED_TRAP = "privacy_" + "clear_cached_trap";
    static final String DISMISS_TRAP = "privacy_" + "dismiss_trap";
    static final String GP_ADS_ID_CHANGED = "privacy_" + "gp_ads_id_changed";

    /**
     * Built from DISMISS_TRAP, giving "privacy_dismiss_trap_save_guc".
     */
    static final String DISMISS_TRAP_SAVE_GUC = DISMISS_TRAP + "_" + "save_guc";

    static final String CACHED_CONSENT_RECORD_NOT_EXISTS = "privacy_" + "cached_consent_record_not_exists";
    static final String CACHED_CONSENT_RECORD_ERROR = "privacy_" + "cached_consent_record_error";
    static final String CACHED_CONSENT_RECORD_EXPIRED = "privacy_" + "cached_consent_record_expired";
    static final String FETCH_CONSENT_RECORD_SUCCESS = "privacy_" + "fetch_consent_record_success";
    static final String FETCH_CONSENT_RECORD_FAILURE = "privacy_" + "fetch_consent_record_failure";

    /**
     * Written only inside the synchronized initLogger; read without locking by both send methods.
     */
    private static Logger logger;

    /**
     * Throws, so the class, which holds only static members and a nested builder, is never
     * instantiated.
     */
    @VisibleForTesting
    PrivacyLog() {
        throw new UnsupportedOperationException();
    }

    private static boolean isLoggerSet() {
        return logger != null;
    }

    /**
     * Each call returns a new builder with an empty map, so parameters never carry over from one
     * event to the next.
     */
    static EventBuilder newEventBuilder() {
        return new EventBuilder();
    }

    /**
     * Initialize logger used by privacy to record metrics. Only the first logger set is kept.
     *
     * @param logger logger implementation which gets used to record metrics
     */
    public static synchronized void initLogger(Logger logger) {
        // A null argument leaves the logger unset, so a later call can still install one; once a
        // non-null logger is set, any later one is ignored.
        if (!isLoggerSet()) {
            PrivacyLog.logger = logger;
        }
    }

    static class EventBuilder {
        /**
         * Each setter overwrites an earlier value for the same key, so the last call wins.
         */
        final Map<String, String> params = new HashMap<>();

        EventBuilder setDashboardUri(Uri uri) {
            // String.valueOf turns a null Uri into the text "null" instead of failing.
            params.put("dashboard_uri", String.valueOf(uri));
            return this;
        }

        EventBuilder setDoNotSellUri(Uri uri) {
            params.put("do_not_sell_uri", String.valueOf(uri));
            return this;
        }

        EventBuilder setGuid(String guid) {
            // Only "device", in any case, is kept, and in its original case; any other value, null
            // included, is reported as "user", so "abc123" becomes "user".
            params.put("guid", "device".equalsIgnoreCase(guid) ? guid : "user");
            return this;
        }

        /**
         * Sends only the parameters set on this builder; unlike logEvent, it adds no device or
         * locale data.
         */
        void sendTelemetry(String eventId) {
            if (isLoggerSet()) {
                // Passes the builder's own map, not a copy, so the logger sees exactly the
                // parameters that were set.
                logger.logTelemetry(eventId, params);
            }
        }

        EventBuilder setResponse(String response) {
            params.put("response", response);
            return this;
        }

        EventBuilder setUri(String uri) {
            params.put("uri", uri);
            return this;
        }

        EventBuilder setErrorMessage(String message) {
            params.put("error_message", message);
            return this;
        }

        EventBuilder setGucCookie(String guc) {
            params.put("guc_cookie", guc);
            return this;
        }

        EventBuilder setTrapUri(Uri trapUri) {
            params.put("trap_uri", String.valueOf(trapUri));
            return this;
        }

        EventBuilder setDuration(long duration) {
            params.put("duration", String.valueOf(duration));
            return this;
        }

        EventBuilder setResponseCode(int responseCode) {
            params.put("response_code", String.valueOf(responseCode));
            return this;
        }


        void logEvent(Context context, String eventName) {
            if (isLoggerSet()) {
                // Added after the builder's own values, so the common parameters and deviceLocale
                // overwrite any builder entry with the same key.
                params.putAll(DeviceInfo.getCommonParams(context));
                params.put("deviceLocale", DeviceInfo.getLocaleTag());
                logger.logEvent(eventName, params);
            }
        }
    }

    /**
     * Receiver of the events and telemetry recorded by privacy.
     */
    public interface Logger {
        void logEvent(String eventName, Map<String, String> params);

        void logTelemetry(String eventName, Map<String, String> params);
    }
}
