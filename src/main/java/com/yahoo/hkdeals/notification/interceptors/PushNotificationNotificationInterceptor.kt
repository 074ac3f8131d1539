/*
 * Turns a notification request into a tray notification on the default channel, using the
 * request's id, priority, intents and flags, then returns a success response for that request. The
 * request's model supplies the title and text. The content intent gets the request's extra flags
 * before it is wrapped, and the delete intent is attached only when the request has one.
 */
package com.yahoo.hkdeals.notification.interceptors

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.yahoo.hkdeals.managers.MessageManager
import com.yahoo.hkdeals.model.notification.buildNotificationDescription
import com.yahoo.hkdeals.model.notification.buildNotificationTitle
import com.yahoo.hkdeals.notification.NotificationInterceptor
import com.yahoo.hkdeals.notification.NotificationResponse

/**
 * The last interceptor of every notification: shows the request as a notification in the system
 * tray on the default channel. Tapping it fires the request's notification intent; dismissing it
 * broadcasts the delete intent.
 */
class PushNotificationNotificationInterceptor(private val appContext: Context) : NotificationInterceptor {

    /**
     * This returns success without passing the request on through the chain.
     */
    override fun intercept(chain: NotificationInterceptor.Chain): NotificationResponse {
        val request = chain.request()
        val model = request.notificationModel
        // addFlags changes the request's own intent and returns that same intent.
        val intent = request.notificationIntent.addFlags(request.notificationIntentFlags)
        val builder = NotificationCompat.Builder(appContext, MessageManager.NOTIFICATION_CHANNEL_ID_DEFAULT)
            .setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle(model.buildNotificationTitle())
            .setContentText(model.buildNotificationDescription())
            .setPriority(request.priority)
            .setAutoCancel(true)
            .setContentIntent(MessageManager.PendingIntentWrapper().getPendingIntent(appContext, request.notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // Without a delete intent, dismissing the notification sends nothing.
        request.notificationDeleteIntent?.let {
            builder.setDeleteIntent(MessageManager.BroadcastPendingIntentWrapper().getBroadcastPendingIntent(appContext, request.notificationId, it))
        }
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding another.
        MessageManager.NotificationManagerCompatWrapper().notify(appContext, request.notificationId, builder.build())
        return NotificationResponse(request, NotificationResponse.RESPONSE_CODE_SUCCESS)
    }
}
