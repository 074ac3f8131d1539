/*
 * Supplies the SAS filter bar's sort buttons as id arrays with labels in matching order. The left
 * group depends on whether there is a keyword, the price and right groups are fixed, and the
 * category selector appears only inside a store or seller.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Provide implementation for SAS [FilterBarLayout] to get initial settings.
 */
object SasFilterBarConfig : DefaultFilterBarConfig() {

    /**
     * publish_desc stays second in both branches; only the first id changes. For example, keyword
     * null gives [composite, publish_desc], and keyword "tv" gives [relevant, publish_desc].
     */
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        return if(conditionData.keyword.isNullOrEmpty()) {
            arrayOf(R.id.ymnc_filter_sort_composite, R.id.ymnc_filter_sort_publish_desc)
        } else {
            arrayOf(R.id.ymnc_filter_sort_relevant, R.id.ymnc_filter_sort_publish_desc)
        }
    }

    /**
     * Uses the same keyword test as getLeftSortIds, so each label sits at the index of its id; the
     * relevant label uses the _v2 string.
     */
    override fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context): Array<String> {
        return if(conditionData.keyword.isNullOrEmpty()) {
            arrayOf(context.getString(R.string.ymnc_filter_sort_composite),
                    context.getString(R.string.ymnc_filter_sort_publish_desc))
        } else {
            arrayOf(context.getString(R.string.ymnc_filter_sort_relevant_v2),
                    context.getString(R.string.ymnc_filter_sort_publish_desc))
        }
    }

    /**
     * These ids are price_asc and price_desc rather than HkShoppingFilterBarConfig's current_price
     * ids, though both configs use the same two label strings.
     */
    override val priceSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_price_asc, R.id.ymnc_filter_sort_price_desc)
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_price), context.getString(R.string.ymnc_filter_sort_price_desc))
    }

    /**
     * There is a single sales sort on the right, labelled by getRightSortStrings with the _v2
     * sales string.
     */
    override val rightSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_sales)
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_sales_v2))
    }

    /**
     * Returns isInStoreOrSeller directly, so a plain keyword search outside any store or seller
     * gets no category selector.
     */
    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        // only show when in store or seller
        return conditionData.isInStoreOrSeller
    }

}
