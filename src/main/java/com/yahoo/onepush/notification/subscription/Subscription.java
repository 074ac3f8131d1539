/*
 * Value holder for one subscription: its notification type, producer id and topic, each read
 * through a getter.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.NotificationType;

public class Subscription {
    private NotificationType notificationType;
    private String producerId;
    private String topic;

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getTopic() {
        return topic;
    }
}
