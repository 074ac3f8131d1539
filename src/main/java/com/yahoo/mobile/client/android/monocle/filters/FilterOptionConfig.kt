/*
 * Maps an option id to a UI filter: seller-rating ids get a fixed rating range, others a plain
 * named filter.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

data class FilterOptionConfig(val displayName: String, val id: Int) {
    /**
     * Every branch copies this config's id into the filter; the qualified receiver is needed
     * because a bare id inside the builder block means the builder's own id.
     */
    fun createFilter() = when (id) {
        R.id.ymnc_filter_seller_rating_1_to_100 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 1, 100)
        }
        // Bounded ids pass both ends, e.g. the 100-to-1000 id passes 100 and 1000.
        R.id.ymnc_filter_seller_rating_100_to_1000 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 100, 1000)
        }
        R.id.ymnc_filter_seller_rating_1000_to_10000 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 1000, 10000)
        }
        // The above ids pass their threshold first and -1 second.
        R.id.ymnc_filter_seller_rating_above_100 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 100, -1)
        }
        R.id.ymnc_filter_seller_rating_above_1000 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 1000, -1)
        }
        R.id.ymnc_filter_seller_rating_above_10000 -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, 10000, -1)
        }
        // The all id passes -1 for both values.
        R.id.ymnc_filter_seller_rating_all -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            ratingRange(this@FilterOptionConfig.displayName, -1, -1)
        }
        else -> MNCUiFilter.buildUiFilter {
            id = this@FilterOptionConfig.id
            name = this@FilterOptionConfig.displayName
        }
    }
}
