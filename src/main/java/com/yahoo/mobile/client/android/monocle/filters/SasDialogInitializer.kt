/*
 * Sets the SAS dialog's starting filters. The default cluster is the shared option from
 * FilterDialogInitializer.getClusterAllOption, and the default sort switches on whether the search
 * has a keyword.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Provide implementation for SAS [FilterDialog] to get initial settings.
 */
internal object SasDialogInitializer : DefaultFilterDialogInitializer() {

    /**
     * As a getter, this calls getClusterAllOption on each read instead of caching the result.
     */
    override val defaultCluster: MNCUiFilter get() {
        return FilterDialogInitializer.getClusterAllOption()
    }

    override fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter {
        // isNullOrEmpty treats null and "" alike, so either gives the composite sort. This matches
        // the first left-sort id that SasFilterBarConfig returns in the same keyword state.
        if (searchConditionData.keyword.isNullOrEmpty()) {
            return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_composite) {
                name = string(R.string.ymnc_filter_sort_composite)
            }
        } else {
            return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant) {
                name = string(R.string.ymnc_filter_sort_relevant)
            }
        }
    }

}
