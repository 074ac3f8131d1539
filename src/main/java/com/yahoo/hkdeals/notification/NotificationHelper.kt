/*
 * Builds notification ids, the tap intent that opens HomeActivity, and the delete intent that the
 * dismiss receiver listens for. It also converts a JSON payload into a NotificationModel. Both
 * intents carry the remote message and the model under the same extra keys.
 */
package com.yahoo.hkdeals.notification

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.yahoo.hkdeals.ApplicationContextProvider
import com.yahoo.hkdeals.model.notification.NotificationModel
import com.yahoo.hkdeals.ui.home.HomeActivity
import org.json.JSONObject
import org.threeten.bp.Instant

fun buildNotificationId(notificationId: Int = -1): Int {
    // Example: an id of 3 gives 300, and the default -1 gives -100.
    return notificationId * 100
}

fun buildNotificationIntent(
    message: RemoteMessage? = null,
    model: NotificationModel,
    timestamp: Long = Instant.now().epochSecond
) = Intent(appContext, HomeActivity::class.java).apply {
    putExtra("com.yahoo.hkdeals.notification.remoteMessage", message)
    putExtra("com.yahoo.hkdeals.notification.model", model)

    // trigger onNewIntent if Activity already existed
    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

    // handle multiple intents
    action = "com.yahoo.hkdeals.notification.action#$timestamp"
}

fun JSONObject.toNotificationModel(): NotificationModel {
    // Gson can return null, and an empty NotificationModel is used then. The source JSON is kept
    // on info either way.
    val model =
        Gson().fromJson(this.toString(), NotificationModel::class.java)
            ?: NotificationModel()
    model.info = this
    return model
}

fun buildDeleteNotificationIntent(
    message: RemoteMessage? = null,
    model: NotificationModel
) = Intent("com.yahoo.hkdeals.notification.delete").apply {
    putExtra("com.yahoo.hkdeals.notification.remoteMessage", message)
    putExtra("com.yahoo.hkdeals.notification.model", model)
}

/**
 * The context is fetched on first use and reused after that.
 */
private val appContext: Context by lazy {
    ApplicationContextProvider.getContext()
}
