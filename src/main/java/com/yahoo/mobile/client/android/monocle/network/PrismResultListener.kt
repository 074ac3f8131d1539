/*
 * Turns callback-style responses into a suspended coroutine's outcome: each callback resumes the
 * continuation it holds, either with the parsed result or with an exception.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkRequestType
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class PrismResultListener (
    private val continuation: CancellableContinuation<MNCPrismResult>
) : ResponseListener<MNCPrismResult> {
    override fun onFailure(statusCode: Int, msg: String?) {
        // On failure, the waiting coroutine gets a NetworkException tagged as an image search
        // result request, carrying the status code and the message, which may be null.
        continuation.resumeWithException(NetworkException(NetworkRequestType.GetImageSearchResult, statusCode, msg))
    }

    override fun onSuccess(result: MNCPrismResult) {
        continuation.resume(result)
    }
}
