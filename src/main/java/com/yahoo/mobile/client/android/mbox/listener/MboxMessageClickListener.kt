package com.yahoo.mobile.client.android.mbox.listener

import com.yahoo.mobile.client.android.mbox.model.MboxMessage

/**
 * Interface definition for a callback to be invoked when an Mbox message is clicked.
 */
interface MboxMessageClickListener {

    /**
     * Called when a message is clicked.
     *
     * @param message The message.
     */
    fun onMessageClicked(message: MboxMessage)
}
