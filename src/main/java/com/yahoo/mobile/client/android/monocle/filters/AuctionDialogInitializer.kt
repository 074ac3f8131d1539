/*
 * Picks the auction defaults for the filter dialog: the first sort from the search conditions and
 * an all-ratings seller filter, replacing the inherited null. The cases in getDefaultSort are
 * checked in order and the first match wins. Each filter takes its display name from the string
 * resource that has the same name as its id.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.uimodel.hasUserGpsLocation

object AuctionDialogInitializer : DefaultFilterDialogInitializer() {

    override fun getDefaultSort(searchConditionData: MNCSearchConditionData) = when {
        // if it's the search result page for a merchant
        searchConditionData.hasSeller && !searchConditionData.hasKeyword -> {
            MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_publish_desc) {
                name = string(R.string.ymnc_filter_sort_publish_desc)
            }
        }
        // Needs both metro express and a GPS location; if either is missing, the sort falls
        // through to relevance.
        searchConditionData.isFilterByMetroExpress && searchConditionData.hasUserGpsLocation -> {
            MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_distance_asc) {
                name = string(R.string.ymnc_filter_sort_distance_asc)
            }
        }
        else -> {
            MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant) {
                name = string(R.string.ymnc_filter_sort_relevant)
            }
        }
    }

    override val defaultSellerRating get() = MNCUiFilter.buildUiFilter(R.id.ymnc_filter_seller_rating_all) {
        name = string(R.string.ymnc_filer_seller_rating_all)
    }
}
