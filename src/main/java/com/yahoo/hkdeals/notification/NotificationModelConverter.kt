/*
 * Lets a source produce a notification model, or null when it cannot.
 */
package com.yahoo.hkdeals.notification

import com.yahoo.hkdeals.model.notification.NotificationModel

interface NotificationModelConverter {
    fun toNotificationModel(): NotificationModel?
}
