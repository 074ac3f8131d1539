/*
 * Supplies the filter configuration: no location groups, and three filter sections, Sort, Source
 * and PriceRange, built in that order through the filterSections builder. Each option pairs a
 * string resource for its label with a view id.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object YahooFilterConfigsProvider : FilterConfigs.Provider {

    /**
     * Both properties are computed getters, so every read builds a new empty map or a new section
     * list rather than returning a shared instance.
     */
    override val locationConfigs: LinkedHashMap<String, List<String>>
    get() = linkedMapOf()

    override val sectionConfigs: List<FilterSectionConfig>
    get() = filterSections {
        section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
            option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
            option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_price_desc)
            option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_price_asc)
        }
        section(MNCUiFilter.Type.Source, FilterFormType.MultipleChoice) {
            option(R.string.ymnc_filter_source_shopping, R.id.ymnc_filter_source_shopping)
            option(R.string.ymnc_filter_source_store, R.id.ymnc_filter_source_store)
            option(R.string.ymnc_filter_source_auction, R.id.ymnc_filter_source_auction)
        }
        // PriceRange has a single option, which stands for the range form as a whole.
        section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
            option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
        }
    }
}
