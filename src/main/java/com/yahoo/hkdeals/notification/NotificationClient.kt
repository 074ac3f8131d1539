/*
 * Holds the app context and a fixed interceptor list, and acts as the factory that turns requests
 * into notifications. The Builder collects interceptors, optionally starting from an existing
 * client's list. Build passes the Builder to the constructor, which copies that list into a
 * read-only one.
 */
package com.yahoo.hkdeals.notification

import android.content.Context
import java.util.Collections

open class NotificationClient(builder: Builder) : Notification.Factory {
    val appContext = builder.appContext
    val interceptors = builder.interceptors.toUnmodifiableList()

    init {
        // The cast to a nullable element type lets contains look for null, which could only enter
        // through non-Kotlin callers.
        check(!(interceptors as List<NotificationInterceptor?>).contains(null)) { "Null interceptor: $interceptors" }
    }

    /**
     * Copying before wrapping keeps later changes to the Builder's list from reaching this client.
     */
    private fun <T> List<T>.toUnmodifiableList(): List<T> =
            Collections.unmodifiableList(toMutableList())

    override fun newNotification(request: NotificationRequest): Notification {
        return RealNotification.newRealNotification(this, request)
    }

    class Builder(val appContext: Context) {
        internal var interceptors = mutableListOf<NotificationInterceptor>()

        constructor(appContext: Context, notificationClient: NotificationClient): this(appContext) {
            interceptors.addAll(notificationClient.interceptors)
        }

        fun addInterceptor(interceptor: NotificationInterceptor) = apply {
            interceptors.add(interceptor)
        }

        fun build() = NotificationClient(this)
    }
}
