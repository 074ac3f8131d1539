/*
 * The SDK's single entry point for analytics. A lazily created process-wide instance adds sdk_ver
 * to every record and passes it to OathAnalytics through a small proxy that is exposed for tests.
 * There are three paths. User-interaction and non-user-interaction events are both sent with the
 * sdk name set. Telemetry carries a destination, a duration and an HTTP status. The nested classes
 * only hold event-name constants, grouped by request kind.
 */
package com.quatador.mobile.shadowfax;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.TelemetryParamMap;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    static final String PARAM_KEY_MESSAGE_CHANNEL = "msg_channel";
    static final String PARAM_KEY_MESSAGE_ACTION = "msg_action";
    static final String PARAM_KEY_MESSAGE_OVERALL_PERMISSION = "msg_overall_permission";

    public static final String PARAM_KEY_MESSAGE_ID = "msg_id";
    public static final String PARAM_KEY_PUBLISHER_MESSAGE_ID = "publisher_msg_id";
    public static final String PARAM_KEY_MESSAGE_FORMAT = "msg_format";
    public static final String PARAM_KEY_MESSAGE_TYPE = "msg_type";
    public static final String PARAM_KEY_MESSAGE_SENT_TIME = "msg_sent_time";
    public static final String PARAM_KEY_MESSAGE_PRODUCER = "msg_producer";
    public static final String ERROR_UNHANDLED = "unhandledError";

    public static final String PARAM_KEY_ERROR_TYPE = "error_type";
    public static final String PARAM_KEY_MESSAGE_TEXT = "msg_txt";
    public static final String PARAM_KEY_LOG_STRING = "stest";
    static final String PARAM_KEY_ERROR_CODE = "s_e_code";
    static final String PARAM_KEY_ERROR_MESSAGE = "s_e_msg";
    static final String PARAM_MESSAGE_TOPIC = "msg_topic";
    static final String EVENT_SDK_INITIALIZED = "shfx_sdk_initialized";

    @VisibleForTesting
    static final String TRACKING_PARAM_SDK_NAME = "shadowfax";
    @VisibleForTesting
    static final String TRACKING_KEY_SDK_VERSION = "sdk_ver";

    private static final String TRACKING_PARAM_SDK_VERSION = "4.1.0";
    /**
     * volatile ensures that a thread reading this outside the lock sees a fully built instance
     * once it is non-null.
     */
    private static volatile EventLogger sEventLoggerSingleton;

    @VisibleForTesting
    final OathAnalyticsProxy oathAnalyticsProxy;

    private EventLogger() {
        oathAnalyticsProxy = new OathAnalyticsProxy();
    }

    /**
     * Synchronized, and it re-checks for null, so concurrent first callers create only one
     * instance.
     */
    private static synchronized void createInstance() {
        if (sEventLoggerSingleton == null) {
            sEventLoggerSingleton = new EventLogger();
        }
    }

    /**
     * The unsynchronized check avoids taking the lock once the instance exists.
     */
    public static EventLogger getInstance() {
        if (sEventLoggerSingleton == null) {
            createInstance();
        }
        return sEventLoggerSingleton;
    }

    /**
     * A map passed in by the caller is changed in place. sdk_ver is put into it and replaces any
     * value already stored under that key.
     */
    public void logUserInteractionEvent(String eventName,
                                        @Nullable Map<String, String> customParams) {
        if (customParams == null) {
            customParams = new HashMap<>();
        }

        customParams.put(TRACKING_KEY_SDK_VERSION, TRACKING_PARAM_SDK_VERSION);

        final EventParamMap eventParamMap = EventParamMap.withDefaults()
                .sdkName(TRACKING_PARAM_SDK_NAME)
                .customParams(customParams)
                .userInteraction(true);

        oathAnalyticsProxy.logEvent(eventName, eventParamMap);
    }

    /**
     * This differs from logUserInteractionEvent only in the userInteraction flag, and it also
     * writes sdk_ver into the caller's map.
     */
    public void logNonUserInteractionEvent(String eventName,
                                           @Nullable Map<String, String> customParams) {
        if (customParams == null) {
            customParams = new HashMap<>();
        }

        customParams.put(TRACKING_KEY_SDK_VERSION, TRACKING_PARAM_SDK_VERSION);


        final EventParamMap eventParamMap = EventParamMap.withDefaults()
                .sdkName(TRACKING_PARAM_SDK_NAME)
                .customParams(customParams)
                .userInteraction(false);


        oathAnalyticsProxy.logEvent(eventName, eventParamMap);
    }

    /**
     * perfMs is a duration in milliseconds, and sdk_ver is again written into the caller's map.
     */
    public void logTelemetryEvent(String eventName, @NonNull String destination, long perfMs, int statusCode, @Nullable Map<String, String> customParams) {
        if (customParams == null) {
            customParams = new HashMap<>();
        }

        customParams.put(TRACKING_KEY_SDK_VERSION, TRACKING_PARAM_SDK_VERSION);

        oathAnalyticsProxy.logTelemetry(eventName, destination, perfMs, statusCode, customParams);
    }

    /**
     * Instance wrapper around the static OathAnalytics calls. Every event goes out as
     * EventType.STANDARD with EventTrigger.UNCATEGORIZED.
     */
    static class OathAnalyticsProxy {
        public void logEvent(String eventName, @Nullable EventParamMap paramMap) {
            OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, paramMap);
        }

        public void logTelemetry(String eventName, @NonNull String destination, long perfMs, int statusCode, @Nullable Map<String, String> customParams) {
            // The value passed on is the current wall-clock time minus perfMs. With perfMs at 250,
            // it is the timestamp 250 ms before this call.
            OathAnalytics.logTelemetry(eventName, destination, System.currentTimeMillis() - perfMs, statusCode, TelemetryParamMap.withDefaults().customParams(customParams));
        }
    }

    public static class NotificationEvents {

        private NotificationEvents() {}

        static final String NOTIFICATION_ENGAGED = "notification_engaged";
        static final String NOTIFICATION_RECEIVED = "notification_received";
        public static final String SHFX_NOTIFICATION_RECEIVED = "shfx_notification_received";
        public static final String NOTIFICATION_DISCARDED = "notification_discarded";
        public static final String SILENT_NOTIFICATION_RECEIVED = "silent_notification_received";
        public static final String NOTIFICATION_PERMISSION_CHANGED = "notification_permission_changed";
        static final String NOTIFICATION_PERMISSION_STATUS = "notification_permission_status";

    }

    /**
     * Each request kind has a failure name, a network-failure name and a success name.
     */
    static class RegistrationEvents {

        private RegistrationEvents() {}

        static final String EVENT_REGISTRATION_FAILURE = "shfx_registration_failure";
        static final String EVENT_REGISTRATION_NETWORK_FAILURE = "shfx_registration_network_failure";
        static final String EVENT_REGISTRATION_SUCCESS = "shfx_registration_success";

    }

    /**
     * AssociateRequestRunnable passes the two failure names to ShadowfaxNetworkHandler and logs
     * the success name itself.
     */
    static class AssociationEvents {

        private AssociationEvents() {}

        static final String EVENT_ASSOCIATION_NETWORK_FAILURE = "shfx_association_network_failure";
        static final String EVENT_ASSOCIATION_FAILURE = "shfx_association_failure";
        static final String EVENT_ASSOCIATION_SUCCESS = "shfx_association_success";

    }

    static class SubscriptionEvents {

        private SubscriptionEvents() {}

        static final String EVENT_SUBSCRIPTION_NETWORK_FAILURE = "shfx_subscription_network_failure";
        static final String EVENT_SUBSCRIPTION_FAILURE = "shfx_subscription_failure";
        static final String EVENT_SUBSCRIPTION_SUCCESS = "shfx_subscription_success";
    }

    static class GetSubscriptionsEvents {

        private GetSubscriptionsEvents() {}

        static final String EVENT_GET_SUBSCRIPTIONS_NETWORK_FAILURE = "shfx_get_subscriptions_network_failure";
        static final String EVENT_GET_SUBSCRIPTIONS_FAILURE = "shfx_get_subscriptions_failure";
        static final String EVENT_GET_SUBSCRIPTIONS_SUCCESS = "shfx_get_subscriptions_success";

    }

    static class GetAssociationsEvents {

        private GetAssociationsEvents() {}

        static final String EVENT_GET_ASSOCIATIONS_NETWORK_FAILURE = "shfx_get_associations_network_failure";
        static final String EVENT_GET_ASSOCIATIONS_FAILURE = "shfx_get_associations_failure";
        static final String EVENT_GET_ASSOCIATIONS_SUCCESS = "shfx_get_associations_success";

    }
}
