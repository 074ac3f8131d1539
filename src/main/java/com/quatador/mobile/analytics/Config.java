/*
 * Non-instantiable holder of the analytics vocabulary. Most enums wrap a YSNSnoopy constant in a
 * package-private field for other classes in the package; for example, Initializer.logLevel stores
 * LogLevel.level in its settings. The nested EventParam and TelemetryParam classes hold typed
 * TypeSafeMap keys, so a put with the wrong value type fails to compile. ColdStart supplies
 * event-name strings.
 */
package com.quatador.mobile.analytics;

import java.util.List;
import java.util.Map;

public final class Config {
    private Config() {
        // Throwing here also blocks reflective instantiation, not just direct calls.
        throw new UnsupportedOperationException();
    }

    public enum LogLevel {
        NONE(YSNSnoopy.YSNLogLevel.YSNLogLevelNone),
        BASIC(YSNSnoopy.YSNLogLevel.YSNLogLevelBasic),
        VERBOSE(YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose);

        final YSNSnoopy.YSNLogLevel level;

        LogLevel(final YSNSnoopy.YSNLogLevel level) {
            this.level = level;
        }

        /**
         * Delegates to the wrapped YSNLogLevel, so the numeric value is defined there, not here.
         */
        public int getVal() {
            return level.getVal();
        }

        /**
         * Converts the YSNLogLevel to a Config.LogLevel
         *
         * @param level the YSNLogLevel
         * @return the Config.LogLevel
         */
        public static LogLevel YSNLogLevelToLogLevel(final YSNSnoopy.YSNLogLevel level) {
            // Maps by position, not by name: it relies on YSNLogLevel declaring its constants in
            // the same order as NONE, BASIC, VERBOSE, so ordinal 1 yields BASIC; an ordinal above
            // 2 throws ArrayIndexOutOfBoundsException.
            return values()[level.ordinal()];
        }
    }

    /**
     * How an event was triggered
     */
    public enum EventTrigger {
        LIFECYCLE(YSNSnoopy.YSNEventTrigger.LIFECYCLE),
        SCROLL(YSNSnoopy.YSNEventTrigger.SCROLL),
        SWIPE(YSNSnoopy.YSNEventTrigger.SWIPE),
        ZOOM(YSNSnoopy.YSNEventTrigger.ZOOM),
        ROTATE_SCREEN(YSNSnoopy.YSNEventTrigger.ROTATE_SCREEN),
        TAP(YSNSnoopy.YSNEventTrigger.TAP),
        SCREEN_VIEW(YSNSnoopy.YSNEventTrigger.SCREEN_VIEW),
        NOTIFICATION(YSNSnoopy.YSNEventTrigger.NOTIFICATION),
        UNCATEGORIZED(YSNSnoopy.YSNEventTrigger.UNCATEGORIZED);

        final YSNSnoopy.YSNEventTrigger eventTrigger;

        EventTrigger(YSNSnoopy.YSNEventTrigger eventTrigger) {
            this.eventTrigger = eventTrigger;
        }

        /**
         * Renders the wrapped YSNSnoopy trigger's text rather than this constant's name.
         */
        @Override
        public String toString() {
            return eventTrigger.toString();
        }
    }

    /**
     * Unlike the other wrappers, this enum keeps the default toString, so SCREEN_VIEW prints its
     * own name even though it wraps SCREENVIEW.
     */
    public enum EventType {
        STANDARD(YSNSnoopy.YSNEventType.STANDARD),
        SCREEN_VIEW(YSNSnoopy.YSNEventType.SCREENVIEW),
        TIMED_START(YSNSnoopy.YSNEventType.TIMED_START),
        TIMED_END(YSNSnoopy.YSNEventType.TIMED_END),
        NOTIFICATION(YSNSnoopy.YSNEventType.NOTIFICATION);

        final YSNSnoopy.YSNEventType eventType;

        EventType(YSNSnoopy.YSNEventType eventType) {
            this.eventType = eventType;
        }
    }

    /**
     * Plain integer codes rather than wrapped constants. Values repeat (PERSONALIZATION,
     * PUSH_NOTIFICATION and ALWAYS_YI13N all carry 2), so value alone cannot recover the constant.
     */
    public enum ReasonCode {
        PERSONALIZATION(2),
        PUSH_NOTIFICATION(2),
        TELEMETRY(8),
        ALWAYS_YI13N(2),
        USER_ANALYTICS(3);

        public final int value;

        ReasonCode(int val) {
            this.value = val;
        }
    }

    /**
     * Wraps YSNSnoopy.YSNFlavor; Initializer.flavor stores the wrapped value, not this enum.
     */
    public enum Flavor {
        DEVELOPMENT(YSNSnoopy.YSNFlavor.DEVELOPMENT),
        DOGFOOD(YSNSnoopy.YSNFlavor.DOGFOOD),
        PRODUCTION(YSNSnoopy.YSNFlavor.PRODUCTION);

        final YSNSnoopy.YSNFlavor flavor;

        Flavor(final YSNSnoopy.YSNFlavor flavor) {
            this.flavor = flavor;
        }

        /**
         * As with Environment, the text shown is the wrapped constant's, not this enum's name.
         */
        @Override
        public String toString() {
            return flavor.toString();
        }
    }

    public enum Environment {
        DEVELOPMENT(YSNSnoopy.YSNEnvironment.DEVELOPMENT),
        DOGFOOD(YSNSnoopy.YSNEnvironment.DOGFOOD),
        PRODUCTION(YSNSnoopy.YSNEnvironment.PRODUCTION);

        final YSNSnoopy.YSNEnvironment environment;

        Environment(final YSNSnoopy.YSNEnvironment environment) {
            this.environment = environment;
        }

        @Override
        public String toString() {
            return environment.toString();
        }
    }

    /**
     * Extra parameters associated with event
     */
    public static final class EventParam {

        /**
         * Each key pairs a string name with the value type that EventParamMap setters store under
         * it; for example, SPACE_ID takes a Long, so eventSpaceId(0) autoboxes to 0L.
         */
        public static final TypeSafeMap.Key<Boolean> USER_INTERACTION = TypeSafeMap.Key.with("userInteraction");
        public static final TypeSafeMap.Key<ReasonCode> REASON_CODE = TypeSafeMap.Key.with("reasonCode");
        public static final TypeSafeMap.Key<Long> SPACE_ID = TypeSafeMap.Key.with("spaceId");
        public static final TypeSafeMap.Key<String> SDK_NAME = TypeSafeMap.Key.with("sdkName");
        public static final TypeSafeMap.Key<List<Map<String, String>>> LINKED_VIEWS = TypeSafeMap.Key.with("linkedViews");
        /**
         * Shares the name "custom_params" with TelemetryParam.CUSTOM_PARAMS but accepts any value
         * type, whereas the telemetry key is limited to String values.
         */
        public static final TypeSafeMap.Key<Map<String, ?>> CUSTOM_PARAMS = TypeSafeMap.Key.with("custom_params");
        public static final TypeSafeMap.Key<String> LOG_DIRECT_HOST_NAME = TypeSafeMap.Key.with("log_direct_host_name");
        public static final TypeSafeMap.Key<List<String>> PARAM_PRIORITY = TypeSafeMap.Key.with("paramPriority");

        private EventParam() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Parameters associated with telemetry events
     */
    public static final class TelemetryParam {
        /**
         * Keys for telemetry maps; ColdStartParamMap uses IGNORE_SAMPLING, NETWORK_TYPE and
         * CUSTOM_PARAMS from this set.
         */
        public static final TypeSafeMap.Key<Boolean> APP_STATE = TypeSafeMap.Key.with("appstate");
        public static final TypeSafeMap.Key<Boolean> IGNORE_SAMPLING = TypeSafeMap.Key.with("ignoreSampling");
        public static final TypeSafeMap.Key<Long> BYTES_RECEIVED = TypeSafeMap.Key.with("bytesReceived");
        public static final TypeSafeMap.Key<Long> BYTES_SENT = TypeSafeMap.Key.with("bytesSent");
        public static final TypeSafeMap.Key<Long> CONNECT = TypeSafeMap.Key.with("connectMilliseconds");
        public static final TypeSafeMap.Key<Long> DNS_RESOLUTION = TypeSafeMap.Key.with("dnsResolutionMilliseconds");
        public static final TypeSafeMap.Key<Long> FIRST_BYTE = TypeSafeMap.Key.with("firstByteMilliseconds");
        public static final TypeSafeMap.Key<Integer> NUMBER_OF_RETRIES = TypeSafeMap.Key.with("numberOfRetries");
        public static final TypeSafeMap.Key<Long> SSL_TIME = TypeSafeMap.Key.with("sslTimeMilliseconds");
        public static final TypeSafeMap.Key<Long> START_TIME_IN_MILLIS = TypeSafeMap.Key.with("startInMillis");
        public static final TypeSafeMap.Key<Long> UPLOAD = TypeSafeMap.Key.with("uploadMilliseconds");
        public static final TypeSafeMap.Key<String> NETWORK_TYPE = TypeSafeMap.Key.with("networkType");
        public static final TypeSafeMap.Key<String> REQUEST_ID = TypeSafeMap.Key.with("requestId");
        public static final TypeSafeMap.Key<String> SERVER_IP = TypeSafeMap.Key.with("serverip");
        public static final TypeSafeMap.Key<String> SESSION_ID = TypeSafeMap.Key.with("sessionId");
        public static final TypeSafeMap.Key<Map<String, String>> CUSTOM_PARAMS = TypeSafeMap.Key.with("custom_params");

        private TelemetryParam() {
            throw new UnsupportedOperationException();
        }
    }



    /**
     * Each constant carries the string that OathAnalytics.logColdStartStats uses as the event
     * name; for example, FRESH_CONTENT becomes "cold_start_fresh_content".
     */
    public static enum ColdStart {
        FRESH_CONTENT("cold_start_fresh_content"),
        NO_CONTENT("cold_start_no_content"),
        STALE_CONTENT("cold_start_stale_content"),
        CONTENT_REFRESH("cold_start_content_refresh");

        private String key;

        ColdStart(String key) {
            this.key = key;
        }

        /**
         * Returns the event-name key, not the constant name, so anything relying on toString gets
         * the snake_case string.
         */
        @Override
        public String toString() {
            return key;
        }
    }
}
