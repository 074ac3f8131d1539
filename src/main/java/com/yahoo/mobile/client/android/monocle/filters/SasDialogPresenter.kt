package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

/**
 * Provide implementation for SAS [FilterDialog] to determine what to show and do.
 */
internal object SasDialogPresenter : DefaultFilterDialogPresenter() {

    override fun shouldShowOption(conditionData: MNCSearchConditionData, filter: MNCUiFilter): Boolean {
        // When the search already carries a campaign, the has-campaign option is hidden.
        if (filter.id == R.id.ymnc_filter_type_has_campaign
                && conditionData.campaign != null) {
            return false
        }

        return super.shouldShowOption(conditionData, filter)
    }

    /**
     * The campaign flag is read from MNCConfigManager on every call, so a config change applies at
     * the next check.
     */
    override fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type): Boolean {
        // if SAS enable campaign changed to false
        // don't show Campaign section
        if (filterType == MNCUiFilter.Type.Type
                && !MNCConfigManager.getInstance().isEnableCampaign) {
            return false
        }

        return super.shouldShowSection(conditionData, filterType)
    }

    /**
     * True only when an Attribute option is picked for an Attribute section that either lacks that
     * option or has nothing selected yet. A null or empty filters list gives false.
     */
    override fun shouldUpdateSection(filterSectionLayout: FilterSectionLayout, conditionData: MNCSearchConditionData, selectedUiFilter: MNCUiFilter): Boolean {
        val selectedSectionOptions = filterSectionLayout.filters

        // attribute sections should update when selected option be changed
        return selectedUiFilter.type == MNCUiFilter.Type.Attribute
                && selectedSectionOptions?.firstOrNull()?.type == MNCUiFilter.Type.Attribute
                && (!filterSectionLayout.containsOptionFilter(selectedUiFilter)
                    || filterSectionLayout.selectedCount == 0)
    }

    override val customFilterPosition: Int get() {
        // custom filter goes right after the first section
        return 1
    }
}
