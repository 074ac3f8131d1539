/*
 * Turns the recommendation service's callback requests into suspending jobs for the
 * similar-products load. requestRecommendedItems picks the v2 client or the older one from the
 * config flag. Each job suspends on a cancellable continuation that its listener resumes with the
 * result, and registers a cancellation handler holding the request id. DeliverResult reads the
 * source's listener only when it runs, so the result goes to the listener given to the latest load
 * call.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismModelType
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonoclePrismClient
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonoclePrismClientV2
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the recommendation service (v2 when enabled) for one model's items similar to a product.
 */
private fun requestRecommendedItems(
    source: DefaultSimilarProductsDataSource,
    modelType: PrismModelType,
    productId: String,
    listener: ResponseListener<MNCPrismResult>
): UUID = if (MNCConfigManager.isEnablePrismV2) {
    // The v2 client takes the model type as an argument; a new client and provider are made for
    // each request.
    MonoclePrismClientV2(PrismApiServiceV2Provider()).getRecommendedItems(modelType, source.prismProperty, productId, listener)
} else {
    val client = MonoclePrismClient(PrismApiServiceProvider())
    // This when is used as a value and lists both model types, so adding a type stops compilation
    // until it gets a branch here.
    when (modelType) {
        PrismModelType.Image -> client.getRecommendedItemsFromImageSearch(source.prismProperty, productId, listener)
        PrismModelType.ViewAlsoView -> client.getRecommendedItemsFromViewAlsoView(source.prismProperty, productId, listener)
    }
}

/** Loads the image-similar items of a product. */
internal class ImageSearchJob(
    private val source: DefaultSimilarProductsDataSource,
    private val productId: String
) : suspend (CoroutineScope) -> MNCPrismResult {
    /**
     * The request is sent inside the suspend block; the coroutine stays suspended until the
     * listener resumes the continuation.
     */
    override suspend fun invoke(scope: CoroutineScope): MNCPrismResult = suspendCancellableCoroutine { continuation ->
        val requestId = requestRecommendedItems(source, PrismModelType.Image, productId,
            DefaultSimilarProductsDataSourceLoadFromSimilarImageListener(continuation, source, productId))
        // Registered after the request starts, so the id exists; cancelling the coroutine hands
        // that id to the handler.
        continuation.invokeOnCancellation(DefaultSimilarProductsDataSourceLoadFromSimilarImageCancellation(requestId))
    }
}

/** Loads the items viewed by those who viewed a product. */
internal class ViewAlsoViewJob(
    private val source: DefaultSimilarProductsDataSource,
    private val productId: String
) : suspend (CoroutineScope) -> MNCPrismResult {
    override suspend fun invoke(scope: CoroutineScope): MNCPrismResult = suspendCancellableCoroutine { continuation ->
        val requestId = requestRecommendedItems(source, PrismModelType.ViewAlsoView, productId,
            DefaultSimilarProductsDataSourceLoadFromViewAlsoViewListener(continuation, source, productId))
        // Same pattern as the image job, with the view-also-view listener and cancellation.
        continuation.invokeOnCancellation(DefaultSimilarProductsDataSourceLoadFromViewAlsoViewCancellation(requestId))
    }
}

/** Hands the joined result to the listener of the source's current load. */
internal class DeliverResult(
    private val source: DefaultSimilarProductsDataSource,
    private val result: MNCSimilarProductsResult
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A load that has no listener set yet drops the result silently.
        source.listener?.onCompleted(result)
    }
}
