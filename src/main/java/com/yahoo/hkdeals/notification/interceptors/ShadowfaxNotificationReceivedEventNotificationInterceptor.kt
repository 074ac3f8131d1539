/*
 * Records a Shadowfax received event for each request that has a remote message, then always
 * forwards the unchanged request. The event is logged before the rest of the chain runs, whatever
 * that chain later returns.
 */
package com.yahoo.hkdeals.notification.interceptors

import com.yahoo.hkdeals.notification.NotificationInterceptor
import com.yahoo.hkdeals.notification.NotificationResponse
import com.yahoo.hkdeals.shadowfax.ShadowfaxApi

/**
 * 此 interceptor (攔截器)
 * 將紀錄 **Shadowfax** RECEIVED 事件
 */
class ShadowfaxNotificationReceivedEventNotificationInterceptor constructor(
    private val shadowfaxApi: ShadowfaxApi
) : NotificationInterceptor {
    override fun intercept(chain: NotificationInterceptor.Chain): NotificationResponse {
        val requestOrigin = chain.request()

        val remoteMessage = requestOrigin.remoteMessage

        if (remoteMessage != null) {
            // optionalParams is left at its default of null.
            shadowfaxApi.logNotificationReceivedEvent(remoteMessage)
            return chain.proceed(requestOrigin)
        } else {
            return chain.proceed(requestOrigin)
        }
    }
}
