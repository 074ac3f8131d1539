/*
 * Supplies the Yahoo filter bar with a single relevance sort on the left, current-price sorts in
 * ascending and descending order, no right-side sorts, and a category selector that is always
 * shown. Merchant sorts are inherited. Id and label arrays are kept parallel by index.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Filter bar configuration for Yahoo.
 */
internal object YahooFilterBarConfig : DefaultFilterBarConfig() {
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        return arrayOf(R.id.ymnc_filter_sort_relevant)
    }

    override fun getLeftSortStrings(conditionData: MNCSearchConditionData,
                                    context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_relevant))
    }

    /**
     * These ids are current-price sorts, while getPriceSortStrings labels them with the generic
     * price strings in the same ascending-then-descending order.
     */
    override val priceSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_current_price_asc,
                       R.id.ymnc_filter_sort_current_price_desc)
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_price),
                       context.getString(R.string.ymnc_filter_sort_price_desc))
    }

    /**
     * This array and getRightSortStrings are both empty, so the right side offers no sort ids or
     * labels.
     */
    override val rightSortIds: Array<Int> get() {
        return arrayOf()
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return arrayOf()
    }

    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        return true
    }
}
