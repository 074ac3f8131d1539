package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Similar products of one product: the recommendation service's image-similar items followed by
 * its "viewed also viewed" items, for the given app property.
 */
open class DefaultSimilarProductsDataSource(private val property: MNCAppProperty) : MNCSimilarProductsDataSource() {

    /** Receives the result of the current load; DeliverResult hands it on. */
    internal var listener: IMNCSimilarProductsLoadedListener? = null

    /** The service property the recommendations are asked for. */
    internal val prismProperty: MNCProperty
        get() = MNCProperty.values().firstOrNull { it.appProperty == property } ?: MNCProperty.All

    override fun load(conditionData: MNCSimilarProductsConditionData, listener: IMNCSimilarProductsLoadedListener): MNCCancellableRequest {
        this.listener = listener
        // Failures reach the listener through invokeOnCompletion, not the default handler.
        val handler = CoroutineExceptionHandler { _, _ -> }
        val job = GlobalScope.launch(Dispatchers.IO + handler) {
            loadSimilarProducts(this@DefaultSimilarProductsDataSource, conditionData, listener)
        }
        job.invokeOnCompletion { throwable ->
            throwable?.let {
                GlobalScope.launch(Dispatchers.Main) {
                    listener.onCompleted(MNCSimilarProductsResult(error = it))
                }
            }
        }
        return MNCCoroutineCancellableRequest(job)
    }

    /**
     * Marks every product with what tracking reports for it: the model that found it, the product
     * it is similar to, and the result's ccode.
     */
    internal fun prepareDataForI13n(targetType: MNCTrackTargetType, productId: String, result: MNCPrismResult): MNCPrismResult {
        result.products.forEach {
            it.targetType = targetType
            it.primaryProductId = productId
            it.ccode = result.ccode
        }
        return result
    }
}
