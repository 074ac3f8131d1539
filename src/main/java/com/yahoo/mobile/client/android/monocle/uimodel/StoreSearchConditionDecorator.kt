/*
 * Changes only merchant-search decoration, adding a filter built from the
 * R.id.ymnc_filter_sort_merchant_item_count_desc id to the condition's filter set. Every other
 * hook is inherited unchanged.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.R

internal object StoreSearchConditionDecorator : DefaultSearchConditionDecorator() {
    override fun decorateSearchMerchant(conditionData: MNCSearchConditionData) {
        conditionData.filterSet.updateFilter(

            MNCUiFilter.buildUiFilter(
                R.id.ymnc_filter_sort_merchant_item_count_desc
            )
        )
    }

}
