/*
 * Callback for one incoming subscription message, given its topic, producer id, notification type
 * and JSON body.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.NotificationType;

import org.json.JSONObject;

public interface ISubscriptionMessageListener {
    void onMessage(String topic, String producerId, NotificationType notificationType, JSONObject obj);
}
