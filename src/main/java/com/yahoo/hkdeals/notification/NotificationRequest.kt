package com.yahoo.hkdeals.notification

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.yahoo.hkdeals.model.notification.NotificationModel

/**
 * Represents a request to create a new Push Notification.
 * note: the notification intent flags defaults to Intent.FLAG_ACTIVITY_NEW_TASK.
 */
class NotificationRequest(
    val notificationModel: NotificationModel,
    /**
     * holds the original remote message from firebase
     */
    val remoteMessage: RemoteMessage?,
    val priority: Int,
    val notificationId: Int,
    /**
     * The intent to fire when the user activates the notification
     * as well as the intent to filter on receiving the notification while the app is on foreground.
     */
    val notificationIntent: Intent,
    val notificationIntentFlags: Int,
    /**
     * The intent to fire when a notification on the Notification Center is dismissed by the user.
     */
    val notificationDeleteIntent: Intent?) {
    /**
     * Builds a [NotificationRequest].
     */
    open class Builder {
        /**
         * holds the original remote message from firebase
         */
        internal var remoteMessage: RemoteMessage? = null
        /**
         * No default value, so every constructor must assign it and a builder always holds a
         * model.
         */
        private var model: NotificationModel
        /**
         * Defaults apply when a setter is never called: priority 2, id 0, an empty Intent,
         * FLAG_ACTIVITY_NEW_TASK and no delete intent.
         */
        private var priority: Int = 2
        private var notificationId: Int = 0
        private var notificationIntent: Intent = Intent()
        private var notificationIntentFlags: Int = Intent.FLAG_ACTIVITY_NEW_TASK
        private var notificationDeleteIntent: Intent? = null

        constructor(model: NotificationModel) {
            this.model = model
        }

        /**
         * Copies every field of an existing request so a caller can change a few and build a new
         * one. The intents are shared references, not copies.
         */
        constructor(request: NotificationRequest) {
            model = request.notificationModel
            remoteMessage = request.remoteMessage
            priority = request.priority
            notificationId = request.notificationId
            notificationIntent = request.notificationIntent
            notificationIntentFlags = request.notificationIntentFlags
            notificationDeleteIntent = request.notificationDeleteIntent
        }

        fun notificationModel(notificationModel: NotificationModel): Builder {
            this.model = notificationModel
            return this
        }

        /**
         * Sets the priority for the new request.
         * @param priority the priority of the notification request
         */
        fun priority(priority: Int): Builder {
            this.priority = priority
            return this
        }

        /**
         * Sets the remote message for the new request.
         * @param remoteMessage the original remote message from firebase
         */
        fun remoteMessage(remoteMessage: RemoteMessage): Builder {
            // Takes a non-null message, so the field is null only if this is never called or the
            // copied request had none.
            this.remoteMessage = remoteMessage
            return this
        }

        /**
         * Sets the notification Id for the new request.
         * @param notificationId the notificationId of the notification
         */
        fun notificationId(notificationId: Int): Builder {
            this.notificationId = notificationId
            return this
        }

        /**
         * Sets the notificationIntent for the new request.
         * @param notificationIntent
         */
        fun notificationIntent(notificationIntent: Intent): Builder {
            this.notificationIntent = notificationIntent
            return this
        }

        /**
         * Sets the notificationIntentFlags for the new request.
         * @param notificationIntentFlags
         */
        fun notificationIntentFlags(notificationIntentFlags: Int): Builder {
            this.notificationIntentFlags = notificationIntentFlags
            return this
        }

        /**
         * Sets the notificationDeleteIntent for the new request.
         * @param notificationDeleteIntent
         */
        fun notificationDeleteIntent(notificationDeleteIntent: Intent?): Builder {
            // Accepts null, so it can clear a delete intent carried over from a copied request.
            this.notificationDeleteIntent = notificationDeleteIntent
            return this
        }

        /**
         * Can be called more than once. Each call builds from the current fields, and the builds
         * share the same Intent instances.
         */
        fun build(): NotificationRequest {
            return NotificationRequest(model, remoteMessage, priority, notificationId,
                    notificationIntent, notificationIntentFlags, notificationDeleteIntent)
        }
    }
}
