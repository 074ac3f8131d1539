/*
 * Base filter bar config that offers no sorts: every list is empty, the category selector is shown
 * and the merchant default is product count. Subclasses such as AuctionFilterBarConfig override
 * only the parts they fill in.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

open class DefaultFilterBarConfig : FilterBarConfig() {
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        return emptyArray()
    }

    override fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context): Array<String> {
        return emptyArray()
    }

    override val merchantSortIds: Array<Int> get() {
        return emptyArray()
    }

    override fun getMerchantSortStrings(context: Context): Array<String> {
        return emptyArray()
    }

    override val priceSortIds: Array<Int> get() {
        return emptyArray()
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return emptyArray()
    }

    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        return true
    }

    /**
     * Product count is the default even though merchantSortIds is empty here;
     * AuctionFilterBarConfig replaces both.
     */
    override val defaultMerchantSortId: Int get() {
        return R.id.ymnc_filter_sort_merchant_product_count_desc
    }

    override val rightSortIds: Array<Int> get() {
        return emptyArray()
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return emptyArray()
    }

}
