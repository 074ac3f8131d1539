/*
 * Loads similar-product results for an image search as a cancellable background request. load
 * starts a coroutine on the IO dispatcher that runs an ImageSearchLoadJob and wraps the job in an
 * MNCCancellableRequest. If that coroutine ends with a throwable, the listener gets an error
 * result on the main thread. uploadImage, updateRoi and loadPrismResult each turn a callback-based
 * MonocleApiClient call into a suspending call, and cancelling the coroutine cancels the client
 * request by its id. pollPrismResult repeats loadPrismResult until the image status is 200 or the
 * timeout expires.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.imagesearch.model.ImageUploadResult
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class ImageSearchDataSource : MNCSimilarProductsDataSource() {

    internal val params = mutableMapOf<String, String>()


    override fun load(
        conditionData: MNCSimilarProductsConditionData,
        listener: IMNCSimilarProductsLoadedListener
    ): MNCCancellableRequest {

        // The empty handler takes uncaught exceptions from the GlobalScope coroutine so they do
        // not reach the thread's default handler; the failure is reported through
        // invokeOnCompletion instead.
        val handler = CoroutineExceptionHandler { _, _ ->
        }

        return MNCCoroutineCancellableRequest(
            GlobalScope.launch(Dispatchers.IO + handler) {

                // Upload (or ROI update), polling and delivery are the load job's steps.
                ImageSearchLoadJob(this@ImageSearchDataSource, conditionData, listener).load()
            }.apply {
                // The cause is non-null on failure and also on cancellation (a
                // CancellationException), so cancelling the request also sends an error result to
                // the listener.
                invokeOnCompletion { throwable ->
                    throwable?.let {
                        // The completion handler can run on any thread, so delivery is moved to
                        // Main.
                        GlobalScope.launch(Dispatchers.Main) {
                            listener.onCompleted(MNCSimilarProductsResult(error = throwable))
                        }
                    }
                }
            }
        )

    }

    internal suspend fun uploadImage(imageFile: File, roi: String): ImageUploadResult {

        return suspendCancellableCoroutine { continuation ->

            val requestId = MonocleApiClient.uploadImageForImageSearch(
                roi,
                imageFile,
                { result -> continuation.resumeWith(result) }
            )

            // If the coroutine is cancelled while waiting, the pending upload is cancelled through
            // the id the client returned.
            continuation.invokeOnCancellation { MonocleApiClient.cancelRequest(requestId) }

        }

    }

    internal suspend fun updateRoi(roi: String, imageId: String): ImageUploadResult {

        return suspendCancellableCoroutine { continuation ->

            val requestId = MonocleApiClient.updateRoiForImageSearch(
                imageId,
                roi,
                { result -> continuation.resumeWith(result) }
            )

            continuation.invokeOnCancellation { MonocleApiClient.cancelRequest(requestId) }

        }

    }

    /**
     * With the defaults, each attempt waits 1 s first, so at most about 30 attempts fit before
     * withTimeout throws its timeout exception.
     */
    internal suspend fun pollPrismResult(
        requestId: String,
        modelVersion: Int,
        detectedCategory: Int,
        property: String,
        limit: Int,
        pollingInterval: Long = TimeUnit.SECONDS.toMillis(1),
        timeout: Long = TimeUnit.SECONDS.toMillis(30)
    ): MNCPrismResult = withTimeout(timeout) {

        var prismResult: MNCPrismResult? = null

        while (true) {
            delay(pollingInterval)

            try {
                prismResult = loadPrismResult(
                    requestId = requestId,
                    modelVersion = modelVersion,
                    detectedCategory = detectedCategory,
                    property = property,
                    limit = limit
                )
            } catch (ignore: Throwable) {
                // a failed attempt keeps the previous result and polling goes on
            }

            // Any status other than 200, or no result yet, keeps polling.
            if (prismResult != null && prismResult.imageStatus == 200) {
                break;
            }

        }

        // The loop exits only by break with a non-null result, so a timeout surfaces as
        // withTimeout's exception rather than this one.
        return@withTimeout prismResult ?:
            throw IllegalStateException("polling is timeout")

    }

    private suspend fun loadPrismResult(
        requestId: String,
        modelVersion: Int,
        detectedCategory: Int,
        property: String,
        limit: Int
    ): MNCPrismResult {

        return suspendCancellableCoroutine { continuation ->

            val retrofitRequestId = MonocleApiClient.getSearchResultForImageSearch(
                requestId,
                modelVersion,
                detectedCategory,
                property,
                limit,
                { result -> continuation.resumeWith(result) }
            )

            // Cancellation cancels the client request by the id from
            // getSearchResultForImageSearch.
            continuation.invokeOnCancellation { MonocleApiClient.cancelRequest(retrofitRequestId) }

        }
    }

}
