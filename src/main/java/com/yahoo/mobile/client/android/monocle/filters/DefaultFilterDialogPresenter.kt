/*
 * Decides what the filter dialog shows. Every section except Location is shown, and Location only
 * when the condition data's ui spec allows it. Every option is shown, and sections are never
 * updated after a selection.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

open class DefaultFilterDialogPresenter : FilterDialogPresenter() {
    override fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type): Boolean {
        return filterType != MNCUiFilter.Type.Location || conditionData.uiSpec.isShowLocationFilter
    }

    /**
     * Custom filters are placed at the fixed position from FilterConfigUtils.
     */
    override val customFilterPosition: Int get() {
        return FilterConfigUtils.POSITION_CUSTOM_FILTER
    }

    override fun shouldShowOption(conditionData: MNCSearchConditionData, filter: MNCUiFilter) = true

    override fun shouldUpdateSection(filterSectionLayout: FilterSectionLayout,
                                     conditionData: MNCSearchConditionData, selectedUiFilter: MNCUiFilter) = false
}
