package com.yahoo.mobile.client.android.mbox.model

/**
 * How a message's thumbnail is drawn, as the API writes it in [MboxMessageData.thumbnailStyle].
 */
enum class MboxThumbnailStyle(val value: String) {
    Circle("circle")
}
