package com.yahoo.mobile.client.android.mbox.listener

/**
 * Interface definition for a callback to be invoked when SDK determines if an Mbox message should be accepted by Mbox service.
 */
interface MboxMessageFilter {

    /**
     * Called when the SDK determines whether or not a message featuring the given appId should be rejected.
     *
     * @param messageAppId appId of the pending message.
     *
     * @return true if the application should handle the message. Otherwise, false.
     */
    fun shouldHandleMessage(messageAppId: String?): Boolean
}
