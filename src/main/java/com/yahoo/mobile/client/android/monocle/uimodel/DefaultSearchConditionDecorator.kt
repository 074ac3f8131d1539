package com.yahoo.mobile.client.android.monocle.uimodel

import androidx.appcompat.widget.AppCompatCheckBox

import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterSectionAdapter

/**
 * Default implementation of [SearchConditionDecorator]
 */
internal open class DefaultSearchConditionDecorator : SearchConditionDecorator() {

    /**
     * Null means this decorator adds no filter sections.
     */
    override fun createFilterSectionList(conditionData: MNCSearchConditionData, filtersConfiguration: MNCUiFilterSet): Map<Int, FilterSectionData>? {
        // do nothing by default
        return null
    }

    /**
     * Every hook is a no-op so subclasses override only what they need.
     */
    override fun decorateUiSpec(conditionData: MNCSearchConditionData) {
        // NOOP base class
    }

    override fun decorateSearchMerchant(conditionData: MNCSearchConditionData) {
        // NOOP base class
    }

    override fun decorateFilterOption(checkBox: AppCompatCheckBox, option: FilterOptionData) {
        // NOOP base class
    }

    override fun decorateFilterSection(conditionData: MNCSearchConditionData, selectedFilter: MNCUiFilter, adapter: FilterSectionAdapter) {
        // NOOP base class
    }

    override fun decorateFilterSet(filterSet: MNCUiFilterSet) {
        // NOOP base class
    }
}
