/*
 * Handles the broadcast for a dismissed notification. It ignores any other action, reads the model
 * and remote-message extras, and logs a "dismissed" engagement event through MessageManager. Both
 * extras must be present, and if either is missing nothing is logged.
 */
package com.yahoo.hkdeals.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.yahoo.hkdeals.managers.MessageManager
import com.yahoo.hkdeals.model.notification.NotificationModel

class NotificationDismissBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // This action and both extra keys match those set by buildDeleteNotificationIntent. A null
        // intent also returns here.
        if (intent?.action != "com.yahoo.hkdeals.notification.delete") {
            return
        }
        val model = intent.getParcelableExtra<NotificationModel>(
            "com.yahoo.hkdeals.notification.model"
        )
        if (model != null) {
            intent.getParcelableExtra<RemoteMessage>("com.yahoo.hkdeals.notification.remoteMessage")
                ?.let {
                    MessageManager.logNotificationEngagedEvent(
                        model.title,
                        it,
                        "dismissed"
                    )
                }
        }
    }

    companion object {
        private val TAG = NotificationDismissBroadcastReceiver::class.java.simpleName
    }
}
