/*
 * Turns notification metadata and event details into string maps and sends them to EventLogger.
 * Only engaged events go out as user-interaction events; all the others are logged as
 * non-user-interaction events. Each public method starts a fresh map, either from
 * addShadowfaxMetadata or empty, and adds its own keys. It then merges bonusMetaData last, so a
 * bonus key overwrites an earlier key with the same name. bonusMetaData must be non-null, since
 * isEmpty is called on it directly.
 */
package com.quatador.mobile.shadowfax;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides notification analytics.
 */
public class ShadowfaxAnalytics {

    /**
     * Only static methods are used; no instance is ever created.
     */
    private ShadowfaxAnalytics() {}

    /**
     * A null metadata object yields an empty map, so the event is still logged, just without
     * message ids. With shouldAddDetailMetaData false only msg_id and msg_type are added; true
     * adds four more fields. Keys missing from the payload arrive here as the empty fallback
     * string.
     */
    private static Map<String, String> addShadowfaxMetadata(ShadowfaxMetaData shadowfaxMetaData, boolean shouldAddDetailMetaData) {
        Map<String, String> extraParams = new HashMap<>();
        if (shadowfaxMetaData != null) {
            extraParams.put("msg_id", shadowfaxMetaData.rid);
            extraParams.put("msg_type", shadowfaxMetaData.mType);
            if (shouldAddDetailMetaData) {
                extraParams.put("publisher_msg_id", shadowfaxMetaData.nid);
                extraParams.put("msg_sent_time", shadowfaxMetaData.pTime);
                extraParams.put("msg_producer", shadowfaxMetaData.mProducer);
                extraParams.put("stest", shadowfaxMetaData.logString);
            }
        }
        return extraParams;
    }

    /**
     * Discarded events use only the basic metadata, so publisher id, sent time, producer and stest
     * are left out.
     */
    public static void logNotificationDiscardedEvent(@Nullable String messageText, @Nullable ShadowfaxMetaData shadowfaxMetaData,
                                              @NonNull String errorType, @NonNull Map<String,String> bonusMetaData) {
        Map<String, String> extraData = addShadowfaxMetadata(shadowfaxMetaData, false);

        extraData.put("error_type", errorType);
        // HashMap accepts null values, so a null messageText still produces an msg_txt key with a
        // null value.
        extraData.put("msg_txt", messageText);

        logNotificationEvent(extraData, bonusMetaData, "notification_discarded");
    }

    public static void logNotificationEngagedEvent(@Nullable String messageText,
                                                   @Nullable ShadowfaxMetaData shadowfaxMetaData,
                                                   String messageFormat,
                                                   String action,
                                                   @NonNull Map<String,String> bonusMetaData) {
        // The only event routed through logUserInteractionEvent rather than logNotificationEvent.
        Map<String, String> extraData = addShadowfaxMetadata(shadowfaxMetaData, true);

        extraData.put("msg_format", messageFormat);
        extraData.put("msg_action", action);
        extraData.put("msg_txt", messageText);

        logUserInteractionEvent(extraData, bonusMetaData, "notification_engaged");
    }

    /**
     * extraData is changed in place and passed on, not copied. Example: a bonus entry msg_format=x
     * replaces the msg_format set earlier. The isEmpty check only avoids an empty putAll.
     */
    private static void logNotificationEvent(Map<String, String> extraData, Map<String, String> bonusMetaData, String eventName) {
        Map<String, String> eventMetaData = extraData;
        if (!bonusMetaData.isEmpty()) {
            eventMetaData.putAll(bonusMetaData);
        }
        EventLogger.getInstance().logNonUserInteractionEvent(eventName, eventMetaData);
    }

    public static void logNotificationPermissionChanged(boolean notificationGranted, @Nullable String topicMessage,
                                                        @NonNull Map<String,String> bonusMetaData) {
        Map<String, String> extraData = new HashMap<>();
        // TextUtils.isEmpty treats null and "" alike, so in both cases msg_topic is left out.
        if (!TextUtils.isEmpty(topicMessage)) {
            extraData.put("msg_topic", topicMessage);
        }
        // The boolean is reported as the strings "yes" or "no".
        extraData.put("msg_overall_permission", notificationGranted ? "yes" : "no");
        logNotificationEvent(extraData, bonusMetaData, "notification_permission_changed");
    }

    public static void logNotificationPermissionStatus(@NonNull boolean notificationGranted,
                                                       @NonNull Map<String,String> bonusMetaData) {
        Map<String, String> extraData = new HashMap<>();

        extraData.put("msg_overall_permission", notificationGranted ? "yes" : "no");

        logNotificationEvent(extraData, bonusMetaData, "notification_permission_status");
    }

    public static void logNotificationReceivedEvent(@Nullable ShadowfaxMetaData shadowfaxMetaData, String messageFormat,
                                              @NonNull Map<String,String> bonusMetaData) {
        // Uses the detailed metadata under the event name shfx_notification_received; compare
        // logUserNotificationReceivedEvent, which also adds the text.
        Map<String, String> extraData = addShadowfaxMetadata(shadowfaxMetaData, true);
        extraData.put("msg_format", messageFormat);
        logNotificationEvent(extraData, bonusMetaData, "shfx_notification_received");
    }

    public static void logSilentNotificationReceived(@Nullable ShadowfaxMetaData shadowfaxMetaData,
                                              @NonNull Map<String,String> bonusMetaData) {
        // Silent notifications carry only metadata and bonus fields, with no text or format.
        Map<String, String> extraData = addShadowfaxMetadata(shadowfaxMetaData, true);
        logNotificationEvent(extraData, bonusMetaData, "silent_notification_received");
    }

    /**
     * Same merge rule as logNotificationEvent; only the EventLogger method differs.
     */
    private static void logUserInteractionEvent(Map<String, String> extraData, Map<String, String> bonusMetaData, String eventName) {
        Map<String, String> eventMetaData = extraData;
        if (!bonusMetaData.isEmpty()) {
            eventMetaData.putAll(bonusMetaData);
        }
        EventLogger.getInstance().logUserInteractionEvent(eventName, eventMetaData);
    }

    public static void logUserNotificationReceivedEvent(@Nullable String messageText,
                                                        @Nullable ShadowfaxMetaData shadowfaxMetaData,
                                                        String messageFormat, @NonNull Map<String,String> bonusMetaData) {
        // Logs under notification_received, a name distinct from shfx_notification_received, and
        // also adds the message text.
        Map<String, String> extraData = addShadowfaxMetadata(shadowfaxMetaData, true);

        extraData.put("msg_format", messageFormat);
        extraData.put("msg_txt", messageText);

        logNotificationEvent(extraData, bonusMetaData, "notification_received");
    }
}
