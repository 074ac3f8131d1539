/*
 * Chooses the sort the store's filter dialog starts with, depending on whether the search has a
 * keyword; all other dialog setup comes from DefaultFilterDialogInitializer.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * This is the dialog initializer configuration for the store.
 */
internal object StoreDialogInitializer: DefaultFilterDialogInitializer() {
    override fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter {
        val keyword = searchConditionData.keyword

        // Null and "" both take the popularity branch; any non-empty keyword, such as "shoes",
        // takes the relevance branch.
        return if (keyword.isNullOrEmpty()) {
            MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_popularity_sc) {
                name = string(R.string.ymnc_filter_sort_popularity_sc)
            }
        } else {
            MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant) {
                name = string(R.string.ymnc_filter_sort_relevant)
            }
        }
    }
}
