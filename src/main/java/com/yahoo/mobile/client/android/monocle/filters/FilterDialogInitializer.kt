package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Initializer for filter dialog.
 */
sealed class FilterDialogInitializer {

    /**
     * Gets the default min price.
     */
    abstract val defaultMinPrice: Int

    /**
     * Gets the default max price.
     */
    abstract val defaultMaxPrice: Int

    /**
     * Gets the default seller rating object.
     */
    abstract val defaultSellerRating: MNCUiFilter?

    /**
     * Gets the default sort object.
     */
    abstract fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter

    /**
     * Gets the default cluster object.
     */
    abstract val defaultCluster: MNCUiFilter?

    /**
     * Gets the default type object.
     */
    abstract val defaultType: MNCUiFilter?

    companion object {
        /**
         * Gets the "all" cluster option.
         */
        @JvmStatic
        fun getClusterAllOption(): MNCUiFilter {
            // Builds a new filter on every call and resolves the label each time, so results are
            // separate objects.
            return MNCUiFilter.buildUiFilter {
                // The "all" option has an empty string as its value.
                cluster(string(R.string.ymnc_filter_cluster_all), "")
            }
        }
    }
}
