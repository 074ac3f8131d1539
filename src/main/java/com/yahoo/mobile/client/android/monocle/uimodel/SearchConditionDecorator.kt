/*
 * Declares the hooks that adjust search-condition data, filter sets, filter sections and single
 * filter checkboxes. Being sealed, it can only be subclassed within its own package and module.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import androidx.appcompat.widget.AppCompatCheckBox

import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterSectionAdapter

internal sealed class SearchConditionDecorator {
    abstract fun decorateUiSpec(conditionData: MNCSearchConditionData)
    abstract fun decorateFilterSet(filterSet: MNCUiFilterSet)
    abstract fun decorateSearchMerchant(conditionData: MNCSearchConditionData)
    /**
     * Returns a map from Int keys to section data, or null when no section list is produced.
     */
    abstract fun createFilterSectionList(conditionData: MNCSearchConditionData, filtersConfiguration: MNCUiFilterSet): Map<Int, FilterSectionData>?
    abstract fun decorateFilterSection(conditionData: MNCSearchConditionData, selectedFilter: MNCUiFilter, adapter: FilterSectionAdapter)
    /**
     * Called with the checkbox view and the option it shows, so an implementation can style that
     * view.
     */
    abstract fun decorateFilterOption(checkBox: AppCompatCheckBox, option: FilterOptionData)
}
