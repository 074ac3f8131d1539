/*
 * Loads one page of search results by passing the condition data and the chosen app property to
 * MonocleApiClient.getProductList. It relays success or failure to the caller's listener
 * unchanged. It returns a handle that cancels the request through its registry id.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

open class MNCDefaultSrpDataSource @JvmOverloads constructor(private val property: MNCAppProperty = MonocleEnvironment.config.appProperty): MNCSrpDataSource() {

    override fun load(conditionData: MNCSearchConditionData, listener: IMNCSrpDataLoadedListener): MNCCancellableRequest {
        val taskId = MonocleApiClient.getProductList(property, conditionData, object : ResponseListener<MNCSearchResult> {
            override fun onSuccess(result: MNCSearchResult) {
                listener.onSuccess(result)
            }

            override fun onFailure(statusCode: Int, msg: String?) {
                listener.onFailure(statusCode, msg)
            }
        })
        return MNCDefaultCancellableRequest(taskId)
    }

}
