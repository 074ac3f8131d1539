/*
 * Sets the filter bar's sort choices: relevance on the left, an ascending and descending price
 * pair, publish-descending on the right, and always shows the category selector.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

object HkAuctionFilterBarConfig : DefaultFilterBarConfig() {
    /**
     * The left side ignores conditionData and offers only the relevance sort.
     */
    override fun getLeftSortIds(conditionData: MNCSearchConditionData) = arrayOf(R.id.ymnc_filter_sort_relevant)
    override fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context) =
        arrayOf(context.getString(R.string.ymnc_filter_sort_relevant_v2))

    /**
     * Id getters create a fresh array on every read.
     */
    override val priceSortIds get() = arrayOf(R.id.ymnc_filter_sort_current_price_asc, R.id.ymnc_filter_sort_current_price_desc)
    /**
     * The strings follow priceSortIds index by index: ascending first, then descending.
     */
    override fun getPriceSortStrings(context: Context) = arrayOf(
        context.getString(R.string.ymnc_filter_sort_price),
        context.getString(R.string.ymnc_filter_sort_price_desc)
    )

    override val rightSortIds get() = arrayOf(R.id.ymnc_filter_sort_publish_desc)
    override fun getRightSortStrings(context: Context) =
        arrayOf(context.getString(R.string.ymnc_filter_sort_publish_desc))

    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData) = true
}
