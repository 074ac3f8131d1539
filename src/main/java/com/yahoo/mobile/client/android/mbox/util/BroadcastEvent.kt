/*
 * Wraps in-app broadcasts as typed events. Each subclass fixes its Intent action and extras when
 * it is constructed, and send posts that Intent through LocalBroadcastManager, so only this
 * process receives it.
 */
package com.yahoo.mobile.client.android.mbox.util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal sealed class BroadcastEvent(private val intent: Intent) {

    fun send(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    class NewMessage : BroadcastEvent(Intent("mbox_event_new_message"))

    class ShowRedDot(val position: Int) :
        BroadcastEvent(Intent("mbox_event_show_reddot").putExtra("position", position))
}
