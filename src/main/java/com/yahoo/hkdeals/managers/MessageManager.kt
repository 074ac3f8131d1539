/*
 * Routes Firebase push messages either into a local notification pipeline or into the Shadowfax
 * SDK, and reports notification events back to Shadowfax. onMessageReceived hands each message to
 * dispatchMessage, which classifies it by sourceType; Rivendell messages become a
 * NotificationRequest run through a NotificationClient carrying two Shadowfax interceptors. The
 * callback then logs a sent event, injects the message into Shadowfax, or queues it. Queued
 * messages wait in pendingMessages until onShadowfaxInitialized reports success. init creates the
 * notification channel on Android O and above and starts Shadowfax initialization.
 */
package com.yahoo.hkdeals.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.yahoo.hkdeals.ApplicationContextProvider
import com.yahoo.hkdeals.R
import com.yahoo.hkdeals.notification.NotificationClient
import com.yahoo.hkdeals.notification.NotificationRequest
import com.yahoo.hkdeals.notification.RemoteMessageSourceType
import com.yahoo.hkdeals.notification.buildDeleteNotificationIntent
import com.yahoo.hkdeals.notification.buildNotificationId
import com.yahoo.hkdeals.notification.buildNotificationIntent
import com.yahoo.hkdeals.notification.sourceType
import com.yahoo.hkdeals.notification.interceptors.ShadowfaxNotificationDiscardEventNotificationInterceptor
import com.yahoo.hkdeals.notification.interceptors.ShadowfaxNotificationReceivedEventNotificationInterceptor
import com.yahoo.hkdeals.shadowfax.ShadowfaxApi
import com.yahoo.hkdeals.shadowfax.ShadowfaxApiImpl
import com.yahoo.hkdeals.shadowfax.ShadowfaxException
import com.yahoo.hkdeals.shadowfax.ShadowfaxInitListener
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import java.util.ArrayDeque

/**
 * MessageManager manages messages from multiple sources, i.e., Shadowfax, Google Firebase.
 * This class has the main responsibility for following tasks:
 * 1. shows notification in system tray when messages are received.
 * 2. reports notification events to Shadowfax.
 */
object MessageManager : ShadowfaxInitListener {
    /**
     * Action for intent to delete notification
     */
    const val KEY_ACTION_NOTIFICATION_DELETE = "com.yahoo.hkdeals.notification.delete"
    /**
     * Key to the action for intent to launch notification
     */
    const val KEY_ACTION = "com.yahoo.hkdeals.notification.action"
    /**
     * Key of the RemoteMessage model from notification payload
     */
    const val KEY_REMOTE_MESSAGE = "com.yahoo.hkdeals.notification.remoteMessage"
    /**
     * Key of the parsed NotificationModel from notification intent extra
     */
    const val KEY_MODEL = "com.yahoo.hkdeals.notification.model"
    /**
     * ID of the Deals notification channel
     */
    const val NOTIFICATION_CHANNEL_ID_DEFAULT = "default"

    private val TAG = MessageManager::class.java.simpleName
    /**
     * Resolved on first use, so the application context provider must be ready before any lazy
     * member below is touched.
     */
    private val appContext by lazy { ApplicationContextProvider.getContext() }
    /**
     * This object is passed as the ShadowfaxInitListener, so initialization results come back
     * through onShadowfaxInitialized.
     */
    private val shadowfaxApi: ShadowfaxApi by lazy {
        ShadowfaxApiImpl(
                appContext,
                this)
    }
    private val notificationManager by lazy { appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    private val notificationManagerCompat by lazy { NotificationManagerCompat.from(appContext) }

    /**
     * First-in first-out holding area for messages that arrived while Shadowfax was not
     * initialized.
     */
    private val pendingMessages = ArrayDeque<RemoteMessage>()

    /**
     * Both interceptors share the same shadowfaxApi, so notification events shown by this client
     * are reported through it.
     */
    private val rivendellNotificationClient by lazy {
        NotificationClient.Builder(appContext)
                .addInterceptor(ShadowfaxNotificationDiscardEventNotificationInterceptor(shadowfaxApi, notificationManager, notificationManagerCompat))
                .addInterceptor(ShadowfaxNotificationReceivedEventNotificationInterceptor(shadowfaxApi))
                .build()
    }

    private fun flushPendingMessages() {
        // While Shadowfax is not initialized, nothing is drained and queued messages stay in
        // place.
        if (!shadowfaxApi.isInitialized()) {
            return
        }

        // poll returns null once the deque is empty, which ends the loop; three queued messages
        // are injected in the order they were received.
        var message: RemoteMessage? = pendingMessages.poll()
        while (message != null) {
            shadowfaxApi.injectMessage(message)
            message = pendingMessages.poll()
        }
    }

    @JvmStatic
    fun init() {
        // Notification channels exist only from API 26, so older devices skip creation and the
        // channel ID is unused there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID_DEFAULT, appContext.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // TopicSubscriptionManager is handed the API before initialization starts, and later
        // receives the token in onShadowfaxInitialized.
        TopicSubscriptionManager.init(shadowfaxApi)
        shadowfaxApi.initShadowfax()
    }

    @JvmStatic
    fun logNotificationEngagedEvent(messageText: String?, remoteMessage: RemoteMessage, messageAction: String) {
        shadowfaxApi.logNotificationEngagedEvent(messageText, remoteMessage, messageAction)
    }

    /**
     * Main entry to process message received from Google Firebase push broadcast.
     *
     * @property remoteMessage the received message
     */
    internal fun onMessageReceived(remoteMessage: RemoteMessage) {
        YCrashManager.leaveBreadcrumb("onMessageReceived - ${remoteMessage.messageId}")
        // The callback picks one of three outcomes: a notification shown locally is logged as
        // sent, otherwise the message goes to Shadowfax directly if it is ready, or is queued for
        // flushPendingMessages.
        dispatchMessage(remoteMessage) { message: RemoteMessage, isRivendellConsumed: Boolean, messageText: String ->
            if (isRivendellConsumed) {
                // Only the title and message are reported here, with no extra parameters.
                shadowfaxApi.logNotificationSentEvent(messageText, message, emptyMap())
            } else if (shadowfaxApi.isInitialized()) {
                shadowfaxApi.injectMessage(message)
            } else {
                enqueueMessage(remoteMessage)
            }
        }
    }

    /**
     * Main entry to process registration token sent from Google Firebase.
     *
     * @property pushToken the received token
     */
    internal fun onNewToken(pushToken: String?) {
        // A token arriving before initialization, or a null or empty one, is dropped; nothing here
        // stores it for later.
        if (shadowfaxApi.isInitialized() && !pushToken.isNullOrEmpty()) {
            shadowfaxApi.injectPushToken(pushToken)
            shadowfaxApi.register()
        }
    }

    override fun onShadowfaxInitialized(token: String?, isInitSuccess: Boolean, exception: ShadowfaxException?) {
        // On failure the queue is kept and the exception is not inspected, so pending messages
        // wait for a later successful callback.
        if (isInitSuccess) {
            flushPendingMessages()
            TopicSubscriptionManager.onShadowfaxInitialized(token)
        }
    }

    /**
     * Enqueues message received if Shadowfax SDK wasn't ready
     *
     * @property message the RemoteMessage need to be queued
     */
    internal fun enqueueMessage(message: RemoteMessage?) {
        // ArrayDeque does not accept null elements.
        pendingMessages.offer(message)
    }

    /**
     * Dispatches message for local processing
     *
     * @property messageReceived The received message
     * @property notificationHandled callback when notification is handled
     */
    private fun dispatchMessage(messageReceived: RemoteMessage, notificationHandled: (messageReceived: RemoteMessage, isRivendellConsumed: Boolean, messageText: String) -> Unit) {
        when (val messageSource = messageReceived.sourceType) {
            is RemoteMessageSourceType.Rivendell -> {
                // When toNotificationModel returns null the callback never runs, so the message is
                // neither logged, injected nor queued.
                messageSource.toNotificationModel()?.let { model ->
                    val notificationRequest = NotificationRequest.Builder(model)
                            .remoteMessage(messageReceived)
                            .notificationId(buildNotificationId())
                            .notificationIntent(buildNotificationIntent(messageReceived, model))
                            .notificationDeleteIntent(buildDeleteNotificationIntent(messageReceived, model))
                            .build()

                    // isRivendellConsumed is true only when execute reports success; a failed
                    // notification falls through to the inject-or-queue branch with the model
                    // title as text.
                    notificationHandled(
                            messageReceived,
                            rivendellNotificationClient
                                    .newNotification(notificationRequest)
                                    .execute().isSuccessful,
                            model.title
                    )
                }
            }
            is RemoteMessageSourceType.Unknown -> {
                // Unknown sources always report not consumed with empty text, so they go to
                // Shadowfax or the queue.
                notificationHandled(
                        messageReceived,
                        false,
                        ""
                )
            }
        }
    }

    /**
     * Wraps the static PendingIntent factory in an instance method; FLAG_CANCEL_CURRENT by default
     * cancels any matching pending intent before creating the new one.
     */
    class PendingIntentWrapper {
        fun getPendingIntent(context: Context, requestCode: Int = -1, intent: Intent, intentFlags: Int = PendingIntent.FLAG_CANCEL_CURRENT): PendingIntent {
            return PendingIntent.getActivity(context, requestCode, intent, intentFlags)
        }
    }

    class BroadcastPendingIntentWrapper {
        /**
         * FLAG_UPDATE_CURRENT keeps a matching pending intent and replaces its extras with those
         * of the given intent.
         */
        fun getBroadcastPendingIntent(context: Context, requestCode: Int, intent: Intent?): PendingIntent {
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    class NotificationManagerCompatWrapper {
        fun notify(context: Context, id: Int, notification: Notification) {
            // Builds a NotificationManagerCompat from the supplied context on each call instead of
            // using the object's lazy instance.
            NotificationManagerCompat.from(context).notify(id, notification)
        }
    }
}
