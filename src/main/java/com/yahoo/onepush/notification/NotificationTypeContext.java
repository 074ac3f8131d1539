package com.yahoo.onepush.notification;

/**
 * An operation's outcome that concerns one notification type.
 */
public interface NotificationTypeContext {
    NotificationType getNotificationType();
}
