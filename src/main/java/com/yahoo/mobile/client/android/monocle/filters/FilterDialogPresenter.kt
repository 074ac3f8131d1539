package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

/**
 * These provide functions for deciding which UIFilter option will be shown.
 */
sealed class FilterDialogPresenter {

    /**
     * Decides visibility for a single option. processFilterVisibility assigns the result directly
     * to isVisible, so returning false hides the option.
     */
    abstract fun shouldShowOption(conditionData: MNCSearchConditionData, filter: MNCUiFilter): Boolean

    /**
     * Decides whether the whole section for this filter type is shown, independent of the options
     * inside it.
     */
    abstract fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type): Boolean

    /**
     * Called when option of a filter section has been selected.
     * Returns true if the entire section should be re-rendered.
     */
    abstract fun shouldUpdateSection(
        filterSectionLayout: FilterSectionLayout,
        conditionData: MNCSearchConditionData,
        selectedUiFilter: MNCUiFilter
    ): Boolean

    /**
     * The position of the custom UIFilter among the filter sections.
     */
    abstract val customFilterPosition: Int
}
