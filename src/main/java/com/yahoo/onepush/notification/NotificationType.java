package com.yahoo.onepush.notification;

/**
 * How notifications reach the device.
 */
public enum NotificationType {
    PUSH
}
