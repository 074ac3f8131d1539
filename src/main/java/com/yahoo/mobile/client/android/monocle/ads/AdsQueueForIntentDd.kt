/*
 * Builds one intent ad for each intent native ad in the UI spec whose position falls in the
 * current page window, in position order.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal class AdsQueueForIntentDd(
    conditionData: MNCSearchConditionData
) : BaseAdsQueue() {

    init {
        val offset = conditionData.offset
        // The window ends before limit, so offset 20 and limit 10 give an end of 30 and keep
        // positions 20 through 29.
        val limit = conditionData.limit + offset
        val intentNativeAdsList = conditionData.uiSpec.intentNativeAds
        if (intentNativeAdsList != null) {
            intentNativeAdsList.filter { !(offset > it.position || limit <= it.position) }
                .sortedBy { it.position }
                .forEach {
                    plusAssign(
                        MNCProduct.Builder()
                            .setId("intent_dd")
                            .setIntentNativeAds(it)
                            .build()
                    )
                }
        }
    }
}
