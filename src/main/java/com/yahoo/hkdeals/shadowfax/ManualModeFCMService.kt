/*
 * Receives Firebase Cloud Messaging callbacks and hands each incoming message and each refreshed
 * push token to MessageManager, which handles both.
 */
package com.yahoo.hkdeals.shadowfax

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.yahoo.hkdeals.managers.MessageManager

class ManualModeFCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        MessageManager.onMessageReceived(remoteMessage)
    }

    /**
     * 可透過此方法拿到 push service token
     */
    override fun onNewToken(token: String?) {
        // The token is forwarded as received, including null.
        MessageManager.onNewToken(token)
    }
}
