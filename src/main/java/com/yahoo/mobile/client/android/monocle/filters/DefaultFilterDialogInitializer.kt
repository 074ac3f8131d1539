/*
 * Generic filter dialog defaults: relevance sort, no preset type, cluster or seller rating, and a
 * price range from 0 to 100000.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

open class DefaultFilterDialogInitializer : FilterDialogInitializer() {

    override val defaultType: MNCUiFilter? get() {
        return null
    }

    /**
     * Ignores the search conditions; AuctionDialogInitializer overrides this to choose from them.
     */
    override fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter {
        return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant) {
            name = string(R.string.ymnc_filter_sort_relevant)
        }
    }

    override val defaultCluster: MNCUiFilter? get() {
        return null
    }

    override val defaultMinPrice: Int get() {
        return 0
    }

    override val defaultMaxPrice: Int get() {
        return 100000
    }

    /**
     * Null here; the auction initializer supplies an all-ratings filter instead.
     */
    override val defaultSellerRating: MNCUiFilter? get() {
        return null
    }

}
