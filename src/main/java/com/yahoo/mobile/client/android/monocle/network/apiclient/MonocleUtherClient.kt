/*
 * Runs Uther merchant and product searches. Each method builds query parameters from the app
 * property and search conditions with UtherCriteriaBuilder, then sends the matching UtherService
 * call through the execute extension. On success it converts the raw UtherSearchResult into an
 * MNCSearchResult and hands it to the optional listener. Failures pass the status code and message
 * through unchanged. Both methods return the UUID that execute yields for the request.
 */
package com.yahoo.mobile.client.android.monocle.network.apiclient

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.criteria.uther.UtherCriteriaBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.uther.UtherSearchResult
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.converter.UtherMerchantResultConverter
import com.yahoo.mobile.client.android.monocle.network.converter.UtherSearchResultConverter
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.UtherService
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import java.util.UUID

internal class MonocleUtherClient(private val utherApiService: UtherService) {

    /**
     * A null listener still sends the request, but both its success and failure results are then
     * dropped.
     */
    fun getMerchantList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        listener: ResponseListener<MNCSearchResult>?
    ): UUID {
        val params = UtherCriteriaBuilder().buildForSearchMerchant(property, conditionData).getQueryParams()
        return utherApiService.getMerchantList(params).execute(object : IMNCApiCallback<UtherSearchResult> {
            override fun onFailure(statusCode: Int, errorMsg: String) {
                listener?.onFailure(statusCode, errorMsg)
            }
            override fun onSuccess(response: UtherSearchResult) {
                listener?.onSuccess(UtherMerchantResultConverter(response).toSearchResult())
            }
        })
    }

    fun getProductList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        listener: ResponseListener<MNCSearchResult>?
    ): UUID {
        // The params map is kept in a local so its offset can be read back after the call is
        // built.
        val params = UtherCriteriaBuilder().buildForSearchProduct(property, conditionData).getQueryParams()
        val call = utherApiService.getProductList(params)
        // The result converter receives the requested offset: an "offset" of "40" gives 40, while
        // a missing or non-numeric value such as "abc" gives 0.
        val from = params["offset"]?.toIntOrNull() ?: 0
        return call.execute(object : IMNCApiCallback<UtherSearchResult> {
            override fun onFailure(statusCode: Int, errorMsg: String) {
                listener?.onFailure(statusCode, errorMsg)
            }
            override fun onSuccess(response: UtherSearchResult) {
                listener?.onSuccess(UtherSearchResultConverter(response, from, conditionData).toSearchResult())
            }
        })
    }
}
