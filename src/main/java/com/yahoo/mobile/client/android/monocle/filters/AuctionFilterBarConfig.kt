/*
 * Supplies the auction filter bar's sort choices as paired arrays of resource ids and display
 * strings. The left-side sorts depend on the search conditions, while the merchant, price and
 * popularity sorts are fixed. Each ids list has a strings list with the same entries in the same
 * order, so a change to one needs the same change to its partner.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.uimodel.hasUserGpsLocation

object AuctionFilterBarConfig : DefaultFilterBarConfig() {
    override fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int> {
        // Uses the same condition as the distance default in AuctionDialogInitializer: with metro
        // express and a GPS location, the distance sort comes first.
        return if (conditionData.isFilterByMetroExpress && conditionData.hasUserGpsLocation) {
            arrayOf(R.id.ymnc_filter_sort_distance_asc,
                    R.id.ymnc_filter_sort_relevant,
                    R.id.ymnc_filter_sort_publish_desc,
                    R.id.ymnc_filter_sort_end_time)
        } else {
            // The bid-count sort is added as a fourth entry only when the biddable type is
            // selected.
            if (conditionData.filterSet.hasType(R.id.ymnc_filter_type_biddable)) {
                arrayOf(R.id.ymnc_filter_sort_relevant,
                        R.id.ymnc_filter_sort_publish_desc,
                        R.id.ymnc_filter_sort_end_time,
                        R.id.ymnc_filter_sort_bid_count_desc)
            } else {
                arrayOf(R.id.ymnc_filter_sort_relevant,
                        R.id.ymnc_filter_sort_publish_desc,
                        R.id.ymnc_filter_sort_end_time)
            }
        }
    }

    /**
     * Mirrors getLeftSortIds branch for branch. The relevance label uses the _v2 string, not the
     * one the dialog initializer uses.
     */
    override fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context): Array<String> {
        return if (conditionData.isFilterByMetroExpress && conditionData.hasUserGpsLocation) {
            arrayOf(context.getString(R.string.ymnc_filter_sort_distance_asc),
                    context.getString(R.string.ymnc_filter_sort_relevant_v2),
                    context.getString(R.string.ymnc_filter_sort_publish_desc),
                    context.getString(R.string.ymnc_filter_sort_end_time))
        } else {
            if (conditionData.filterSet.hasType(R.id.ymnc_filter_type_biddable)) {
                arrayOf(context.getString(R.string.ymnc_filter_sort_relevant_v2),
                        context.getString(R.string.ymnc_filter_sort_publish_desc),
                        context.getString(R.string.ymnc_filter_sort_end_time),
                        context.getString(R.string.ymnc_filter_sort_bid_count_desc))
            } else {
                arrayOf(context.getString(R.string.ymnc_filter_sort_relevant_v2),
                        context.getString(R.string.ymnc_filter_sort_publish_desc),
                        context.getString(R.string.ymnc_filter_sort_end_time))
            }
        }
    }

    /**
     * Merchant rating comes first, matching defaultMerchantSortId below, which replaces the base
     * default of product count.
     */
    override val merchantSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_merchant_rating_desc,
                R.id.ymnc_filter_sort_merchant_product_count_desc,
                R.id.ymnc_filter_sort_merchant_like_count_desc)
    }

    override fun getMerchantSortStrings(context: Context): Array<String> {
        @Suppress("DEPRECATION")
        return arrayOf(context.getString(R.string.ymnc_filter_sort_rating_count_desc2),
                context.getString(R.string.ymnc_filter_sort_product_count_desc),
                context.getString(R.string.ymnc_filter_sort_like_count_desc))
    }

    /**
     * Lists current price ascending, then descending; getPriceSortStrings gives the matching
     * labels in the same order.
     */
    override val priceSortIds: Array<Int> get() {
        return arrayOf(R.id.ymnc_filter_sort_current_price_asc, R.id.ymnc_filter_sort_current_price_desc)
    }

    override fun getPriceSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_price),
                context.getString(R.string.ymnc_filter_sort_price_desc))
    }

    /**
     * Always true for auctions, whatever the conditions, the same as the default config.
     */
    override fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean {
        return true
    }

    override val defaultMerchantSortId: Int get() {
        return R.id.ymnc_filter_sort_merchant_rating_desc
    }

    /**
     * Popularity is the only right-side sort, and its label comes from the _sc string.
     */
    override val rightSortIds: Array<Int> get() {
        return arrayOf<Int>(R.id.ymnc_filter_sort_popularity)
    }

    override fun getRightSortStrings(context: Context): Array<String> {
        return arrayOf(context.getString(R.string.ymnc_filter_sort_popularity_sc))
    }

}
