package com.yahoo.hkdeals.notification

import com.google.firebase.messaging.RemoteMessage
import com.yahoo.hkdeals.model.notification.NotificationModel
import com.yahoo.hkdeals.model.notification.buildNotificationTitle
import com.yahoo.hkdeals.shadowfax.ShadowfaxApi
import org.json.JSONObject

/**
 * Model to represent the possible source types of a remote message, i.e. from Rivendell (default) and Unknown.
 */
sealed class RemoteMessageSourceType : NotificationModelConverter {
    /**
     * Model for [RemoteMessage]s from Rivendell.
     */
    data class Rivendell(val remoteMessage: RemoteMessage) : RemoteMessageSourceType() {
        /**
         * Holds the [NotificationModel] instance. This will be provided when [toNotificationModel]
         * is called.
         */
        private var notificationModel: NotificationModel? = null

        /**
         * Log a Shadowfax event when Bamboo discards a notification.
         */
        fun logDiscardNotificationEvent(shadowfaxApi: ShadowfaxApi, errorType: String) {
            // Logs nothing unless toNotificationModel has already produced a model, because that
            // is the only place the field is set.
            notificationModel?.run {
                shadowfaxApi.logDiscardNotificationEvent(
                    messageText = buildNotificationTitle(),
                    remoteMessage = remoteMessage,
                    errorType = errorType,
                    optionalParams = mutableMapOf()
                )
            }
        }

        /**
         * Create a [NotificationModel] from the remote message payload.
         */
        override fun toNotificationModel(): NotificationModel? {
            // Returns null when the data map or its "data" key is missing, and the cached model is
            // then left unchanged. Malformed JSON makes the JSONObject constructor throw
            // JSONException.
            return remoteMessage.data?.get("data")?.let { json ->
                JSONObject(json).toNotificationModel().also {
                    // The cache is a body property, so it is left out of this data class's equals,
                    // hashCode and copy.
                    notificationModel = it
                }
            }
        }
    }

    /**
     * Model for unknown [RemoteMessage]s.
     */
    data class Unknown(
        val remoteMessage: RemoteMessage
    ) : RemoteMessageSourceType() {
        /**
         * Always null, so an unknown message never yields a model.
         */
        override fun toNotificationModel(): NotificationModel? {
            return null
        }
    }

    companion object {
        protected const val TAG = "RemoteMessageSourceType"
    }
}
