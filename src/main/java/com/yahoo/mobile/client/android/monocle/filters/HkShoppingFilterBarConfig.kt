/*
 * Gives the filter bar its sort buttons as id arrays and matching label arrays: one left sort, a
 * pair of price sorts and one right sort. The category selector is always shown. Within each
 * group, the ids and the strings are written in the same order.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Provide implementation for HK shopping [FilterBarLayout] to get initial settings.
 */
object HkShoppingFilterBarConfig : DefaultFilterBarConfig() {

    /**
     * conditionData is ignored here, so the left button is the relevant sort even when there is no
     * keyword, unlike HkShoppingDialogInitializer's default sort.
     */
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        return arrayOf(R.id.ymnc_filter_sort_relevant)
    }

    override fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_relevant_v2))
    }

    /**
     * The ids are the current_price variants, but getPriceSortStrings labels them with the generic
     * price and price_desc strings.
     */
    override val priceSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_current_price_asc, R.id.ymnc_filter_sort_current_price_desc)
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_price), context.getString(R.string.ymnc_filter_sort_price_desc))
    }

    /**
     * publish_desc is also the dialog's default sort when the keyword is empty.
     */
    override val rightSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_publish_desc)
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_publish_desc))
    }

    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        // always show category selector
        return true
    }

}
