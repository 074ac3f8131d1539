/*
 * Gates notifications that carry a remote message on whether the app may show them. On API 26 and
 * later it checks the "default" channel's importance; below that it checks the app-wide enabled
 * flag. When notifications are blocked and the message's source type is Rivendell, it logs a
 * discard event with a reason through ShadowfaxApi. It then returns a response with a disabled
 * code instead of passing on. Every other case forwards the unchanged request with chain.proceed.
 */
package com.yahoo.hkdeals.notification.interceptors

import android.app.NotificationManager
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.yahoo.hkdeals.notification.NotificationInterceptor
import com.yahoo.hkdeals.notification.NotificationResponse
import com.yahoo.hkdeals.notification.sourceType
import com.yahoo.hkdeals.notification.RemoteMessageSourceType
import com.yahoo.hkdeals.shadowfax.ShadowfaxApi

/**
 * 此 interceptor (攔截器) 在通知被關閉時，針對 Rivendell 來源記錄 **Shadowfax DISCARD** 事件並捨棄該通知
 */
class ShadowfaxNotificationDiscardEventNotificationInterceptor constructor(
    private val shadowfaxApi: ShadowfaxApi,
    private val notificationManager: NotificationManager,
    private val notificationManagerCompat: NotificationManagerCompat
) : NotificationInterceptor {
    companion object {
        private val logTag: String = ShadowfaxNotificationDiscardEventNotificationInterceptor::class.java.simpleName
    }

    override fun intercept(chain: NotificationInterceptor.Chain): NotificationResponse {
        val requestOrigin = chain.request()
        val remoteMessage = requestOrigin.remoteMessage

        if (remoteMessage != null) {
            val sourceType = remoteMessage.sourceType

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If no channel named "default" exists, let yields null and the request falls
                // through to proceed.
                notificationManager.getNotificationChannel("default")?.let {
                    // Only IMPORTANCE_NONE counts as disabled; a channel with low or minimal
                    // importance still proceeds.
                    if (it.importance == NotificationManager.IMPORTANCE_NONE) {
                        val discardReason = "notifications channel is disabled"
                        // Other source types proceed even when the channel is disabled, so they
                        // are neither logged nor discarded here.
                        if (sourceType is RemoteMessageSourceType.Rivendell) {
                            // The discard logger reads the model this fresh source type builds.
                            sourceType.toNotificationModel()
                            sourceType.logDiscardNotificationEvent(shadowfaxApi, discardReason)
                            // Returning here ends the chain, so interceptors after this one never
                            // see the request.
                            return NotificationResponse(requestOrigin, NotificationResponse.RESPONSE_CODE_NOTIFICATION_CHANNEL_DISABLED)
                        }
                    }
                }
            } else {
                // Before channels existed, only the app-wide switch can block notifications, hence
                // the different reason text and response code.
                if (!notificationManagerCompat.areNotificationsEnabled()) {
                    val discardReason = "notifications not enabled by user"
                    if (sourceType is RemoteMessageSourceType.Rivendell) {
                        sourceType.toNotificationModel()
                        sourceType.logDiscardNotificationEvent(shadowfaxApi, discardReason)
                        return NotificationResponse(requestOrigin, NotificationResponse.RESPONSE_CODE_NOTIFICATION_DISABLED_BY_USER)
                    }
                }
            }

            return chain.proceed(requestOrigin)
        } else {
            return chain.proceed(requestOrigin)
        }
    }
}
