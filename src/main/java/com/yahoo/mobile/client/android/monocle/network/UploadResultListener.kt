/*
 * Turns image upload response callbacks into a suspended coroutine's outcome: onSuccess hands the
 * ImageUploadResult back through the continuation it holds.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkRequestType
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ImageUploadResult
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class UploadResultListener (
    private val continuation: CancellableContinuation<ImageUploadResult>
) : ResponseListener<ImageUploadResult> {
    override fun onFailure(statusCode: Int, msg: String?) {
        // On failure, the waiting coroutine throws a NetworkException tagged as an upload image
        // request, keeping the status code and the message, which may be null.
        continuation.resumeWithException(NetworkException(NetworkRequestType.UploadImage, statusCode, msg))
    }

    override fun onSuccess(result: ImageUploadResult) {
        continuation.resume(result)
    }
}
