/*
 * Adjusts the default dialog setup: seller rating defaults to the all-ratings option and the
 * maximum price to 10000.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object HKAuctionDialogInitializer : DefaultFilterDialogInitializer() {
    /**
     * The getter builds a new filter on each read.
     */
    override val defaultSellerRating: MNCUiFilter
        get() = MNCUiFilter.buildUiFilter(R.id.ymnc_filter_seller_rating_all) {
            name = R.string.ymnc_filer_seller_rating_all.string()
        }

    override val defaultMaxPrice: Int
        get() = 10000
}
