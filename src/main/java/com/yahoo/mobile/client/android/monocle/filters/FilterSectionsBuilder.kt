/*
 * Collects section configs in call order; each section call runs its options block on a fresh
 * FilterOptionsBuilder before appending the result.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

class FilterSectionsBuilder {
    private val sections = arrayListOf<FilterSectionConfig>()

    fun build(): List<FilterSectionConfig> = sections

    fun section(
        filterType: MNCUiFilter.Type,
        formType: FilterFormType,
        initOptions: FilterOptionsBuilder.() -> Unit
    ) {
        val builder = FilterOptionsBuilder()
        initOptions(builder)
        // Duplicate sections are appended, not merged.
        sections += FilterSectionConfig(filterType, formType, builder.build())
    }
}
