/*
 * Describes one dialog section: which filter type, which form layout, which options.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

data class FilterSectionConfig(
    val filterType: MNCUiFilter.Type,
    val formType: FilterFormType,
    val options: List<FilterOptionConfig>
)
