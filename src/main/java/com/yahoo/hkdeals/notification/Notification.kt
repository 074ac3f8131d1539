/*
 * A notification holds its request and runs to a response, and a Factory creates one from a
 * request.
 */
package com.yahoo.hkdeals.notification

interface Notification {
    val isExecuted: Boolean
    fun request(): NotificationRequest
    fun execute(): NotificationResponse

    interface Factory {
        fun newNotification(request: NotificationRequest): Notification
    }
}
