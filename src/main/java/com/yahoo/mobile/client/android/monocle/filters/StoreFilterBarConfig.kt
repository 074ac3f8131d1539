/*
 * Supplies the store's filter bar with its sort options: four on the left, three merchant sorts,
 * two price sorts and one on the right, plus a category selector that is always shown. Each ids
 * property or method is paired with a strings method. The two must keep the same length and order
 * so that the label at index i names the sort id at index i. The left lists ignore conditionData,
 * so they are the same for every search.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Filter bar configuration for the store.
 */
internal object StoreFilterBarConfig : DefaultFilterBarConfig() {
    override val defaultMerchantSortId: Int get() {
        return R.id.ymnc_filter_sort_merchant_rating_average_desc
    }

    /**
     * Index 0 is the relevance sort, and getLeftSortStrings labels it with the _v2 relevance
     * string at the same index.
     */
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        return arrayOf(R.id.ymnc_filter_sort_relevant,
                       R.id.ymnc_filter_sort_product_rating_count,
                       R.id.ymnc_filter_sort_product_rating, R.id.ymnc_filter_sort_publish_desc)
    }

    override fun getLeftSortStrings(conditionData: MNCSearchConditionData,
                                    context: Context): Array<String> {
        return arrayOf(
            context.getString(R.string.ymnc_filter_sort_relevant_v2),
            context.getString(R.string.ymnc_filter_sort_product_rating_count),
            context.getString(R.string.ymnc_filter_sort_product_rating),
            context.getString(R.string.ymnc_filter_sort_publish_desc)
        )
    }

    /**
     * The first entry equals defaultMerchantSortId, so changing one without the other moves the
     * default out of first place or out of this list.
     */
    override val merchantSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_merchant_rating_average_desc,
                R.id.ymnc_filter_sort_merchant_item_count_desc,
                R.id.ymnc_filter_sort_merchant_rating_count_desc)
    }

    override fun getMerchantSortStrings(context: Context): Array<String> {
        return arrayOf(
            context.getString(R.string.ymnc_filter_sort_rating_average_desc),
            context.getString(R.string.ymnc_filter_sort_product_count_desc),
            context.getString(R.string.ymnc_filter_sort_rating_count_desc)
        )
    }

    /**
     * Ascending comes before descending, matching the label order in getPriceSortStrings.
     */
    override val priceSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_price_asc, R.id.ymnc_filter_sort_price_desc)
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_price),
                context.getString(R.string.ymnc_filter_sort_price_desc))
    }

    override val rightSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_popularity_sc)
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_popularity_sc))
    }

    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        return true
    }
}
