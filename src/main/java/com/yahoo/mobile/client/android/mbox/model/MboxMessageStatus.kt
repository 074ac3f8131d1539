package com.yahoo.mobile.client.android.mbox.model

/**
 * A message's status as the message-box API writes it in [MboxMessage.status].
 */
enum class MboxMessageStatus(val value: String) {
    Unseen("unseen"),
    Clicked("clicked")
}
