/*
 * Runs one notification request once: execute marks it used under the instance lock, then builds a
 * fresh interceptor list and passes the original request to a chain, returning its response.
 * isExecuted reads the same flag under the same lock. Instances come only from the companion
 * factory, since the constructor is private.
 */
package com.yahoo.hkdeals.notification

import com.yahoo.hkdeals.notification.interceptors.PushNotificationNotificationInterceptor

/**
 * Runs a [NotificationRequest] through the client's interceptors, followed by the push notification interceptor.
 * Can be executed only once.
 */
class RealNotification private constructor(
    private val client: NotificationClient,
    private val originalRequest: NotificationRequest) : Notification {

    override fun request(): NotificationRequest {
        return originalRequest
    }

    private var executed = false

    override fun execute(): NotificationResponse {
        synchronized(this) {
            // A second call throws IllegalStateException; testing and setting the flag inside one
            // lock stops two threads from both passing.
            check(!executed) { "Already Executed" }
            executed = true
        }
        return runInterceptors()
    }

    private fun runInterceptors(): NotificationResponse {
        val interceptors: MutableList<NotificationInterceptor> = ArrayList()
        interceptors += client.interceptors
        interceptors += PushNotificationNotificationInterceptor(client.appContext)
        val interceptorChain = NotificationInterceptorChain(interceptors, originalRequest, 0)
        return interceptorChain.proceed(originalRequest)
    }

    override val isExecuted: Boolean
        @Synchronized get() = executed

    companion object {
        fun newRealNotification(client: NotificationClient, originalRequest: NotificationRequest): RealNotification {
            return RealNotification(client, originalRequest)
        }
    }

}
