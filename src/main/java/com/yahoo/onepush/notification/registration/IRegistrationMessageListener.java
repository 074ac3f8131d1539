package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.NotificationType;

import org.json.JSONObject;

/**
 * Listening to userId specified messages from comet service.
 */
public interface IRegistrationMessageListener {
    /**
     * CometMessageListener calls this on the main thread with the message's "data" object, which
     * may be null.
     */
    void onMessage(String userId, NotificationType notificationType, JSONObject jsonObject);
    void onInvalidCredential(Registration registration);
}
