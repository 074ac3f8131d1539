/*
 * Fetches product recommendations for one item from the Prism service and hands them to an
 * optional listener. Both public methods build the same fixed query map, which differs only in its
 * model value ("img" or "vv"). Each then calls getRecommendedItemsByItem and returns the UUID from
 * execute to the caller. Successful responses pass through PrismResultConverter before they reach
 * the listener, while failures forward the status code and message unchanged. A null listener
 * drops both outcomes, but the request is still made.
 */
package com.yahoo.mobile.client.android.monocle.network.apiclient

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResult
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.converter.PrismResultConverter
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismService
import java.util.UUID

internal class MonoclePrismClient(prismApiService: PrismService) {

    private val prismService = prismApiService

    fun getRecommendedItemsFromImageSearch(
        property: MNCProperty,
        productId: String,
        listener: ResponseListener<MNCPrismResult>?
    ): UUID {
        // The query always asks for the first page, offset 0 and limit 20, as JSON with fallback
        // set to 0, so callers cannot page or resize the result.
        val options = mapOf(
                Pair("property", property.prismPropertyValue),
                Pair("model", "img"),
                Pair("offset", "0"),
                Pair("limit", "20"),
                Pair("format", "json"),
                Pair("fallback", "0")
        )

        return prismService.getRecommendedItemsByItem(productId, options).execute(object :
                IMNCApiCallback<PrismResult> {
            // The elvis to Unit keeps this expression-bodied override returning Unit when the
            // listener is null.
            override fun onFailure(statusCode: Int, errorMsg: String) = listener?.onFailure(statusCode, errorMsg) ?: Unit


            override fun onSuccess(response: PrismResult) {
                // A new converter is created for every response, so no converter state is shared
                // between calls.
                listener?.onSuccess(PrismResultConverter().toPrismResult(response))
            }
        })
    }

    fun getRecommendedItemsFromViewAlsoView(property: MNCProperty, productId: String, listener: ResponseListener<MNCPrismResult>?): UUID {
        val options = mapOf(
                Pair("property", property.prismPropertyValue),
                Pair("model", "vv"),
                Pair("offset", "0"),
                Pair("limit", "20"),
                Pair("format", "json"),
                Pair("fallback", "0")
        )

        return prismService.getRecommendedItemsByItem(productId, options).execute(object : IMNCApiCallback<PrismResult> {
            override fun onFailure(statusCode: Int, errorMsg: String) = listener?.onFailure(statusCode, errorMsg) ?: Unit

            override fun onSuccess(response: PrismResult) = listener?.onSuccess(PrismResultConverter().toPrismResult(response)) ?: Unit
        })
    }

}
