/*
 * Requests Prism recommendations through the second service version, choosing the model from a
 * PrismModelType rather than from separate methods. getRecommendedItems maps the enum to a model
 * code, builds the query map and delegates to requestRecommendedItems. That method makes the call,
 * converts PrismResultV2 into MNCPrismResult for the optional listener and returns the UUID from
 * execute.
 */
package com.yahoo.mobile.client.android.monocle.network.apiclient

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismModelType
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.converter.PrismResultConverter
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismServiceV2
import java.util.UUID

internal class MonoclePrismClientV2(prismApiService: PrismServiceV2) {

    private val prismServiceV2 = prismApiService

    /**
     * Failure status and message reach the listener untouched, and with a null listener both
     * outcomes are ignored.
     */
    private fun requestRecommendedItems(productId: String, options: Map<String, String>, listener: ResponseListener<MNCPrismResult>?): UUID {
        return prismServiceV2.getRecommendedItems(productId, options).execute(object : IMNCApiCallback<PrismResultV2> {
                    override fun onFailure(statusCode: Int, errorMsg: String) = listener?.onFailure(statusCode, errorMsg) ?: Unit

                    override fun onSuccess(response: PrismResultV2) = listener?.onSuccess(PrismResultConverter().toPrismResult(response)) ?: Unit
                })
    }

    fun getRecommendedItems(
        modelType: PrismModelType,
        property: MNCProperty,
        productId: String,
        listener: ResponseListener<MNCPrismResult>?
    ): UUID {
        // This when is used as an expression, so it must cover every PrismModelType value, and a
        // new enum value will not compile until it gets a model code here.
        val model = when (modelType) {
            PrismModelType.Image -> "img"
            PrismModelType.ViewAlsoView -> "vv"
        }
        // This is a fixed first page (offset 0, limit 20, fallback 0) with shpIncludeComboPack set
        // to 1.
        val options = mapOf(
                "property" to property.prismPropertyValue,
                "model" to model,
                "offset" to "0",
                "limit" to "20",
                "format" to "json",
                "fallback" to "0",
                "shpIncludeComboPack" to "1"
        )

        return requestRecommendedItems(productId, options, listener)
    }
}
