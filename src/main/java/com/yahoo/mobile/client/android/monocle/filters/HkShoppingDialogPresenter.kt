/*
 * Decides which filter-dialog options and sections to hide. It hides only the two cases checked
 * here and defers to DefaultFilterDialogPresenter for everything else; both checks depend on
 * whether the search condition has a seller.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Provide implementation for HK shopping [FilterDialog] to determine what to show and do.
  */
internal object HkShoppingDialogPresenter : DefaultFilterDialogPresenter() {

    override fun shouldShowOption(conditionData: MNCSearchConditionData, filter: MNCUiFilter): Boolean {
        // The relevant sort is hidden only when a seller is set and the keyword is null or empty.
        // For example, a seller with keyword "shoes" still shows it.
        if (filter.id == R.id.ymnc_filter_sort_relevant
                && conditionData.seller != null
                && conditionData.keyword.isNullOrEmpty()) {
            return false
        }

        return super.shouldShowOption(conditionData, filter)
    }

    override fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type): Boolean {
        // When any seller is set, the whole Type section is hidden, whatever the keyword.
        if (filterType == MNCUiFilter.Type.Type && conditionData.seller != null) {
            return false
        }

        return super.shouldShowSection(conditionData, filterType)
    }
}
