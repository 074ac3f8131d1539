package com.yahoo.mobile.client.android.monocle.uimodel

/**
 * A wrapper class for a particular [MNCUiFilter.Type]
 */
data class FilterSectionData(
    /** The section type */
    var type: MNCUiFilter.Type,
    /** The section title */
    var title: String,
    /** A particular [MNCUiFilter.Type] belongs to this section */
    var uiFilters: List<MNCUiFilter>,
    /** True means this section should be opened by default */
    var isTargetToOpen: Boolean = false,
    /** How many columns to show in this section */
    var rowColumns: Int = 2
)
