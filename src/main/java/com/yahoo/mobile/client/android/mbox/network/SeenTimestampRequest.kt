package com.yahoo.mobile.client.android.mbox.network

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse

/**
 * Call the MboxClient to update the seen timestamp and pass the response to the callback.
 */
internal suspend fun sendSeenTimestamp(cookie: String,
                                       categories: Map<String, Set<String>>, timestamp: Long,
                                       callback: MboxClientAdapter.ResponseListener) {
    // A throw here skips onSucceed and propagates to the calling coroutine.
    val resp: MboxApiResponse =  MboxClient.updateSeenTimestamp(cookie, categories, timestamp)
    // Runs on the caller's dispatcher, not necessarily Main.
    callback.onSucceed(resp)
}
