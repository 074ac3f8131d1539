/*
 * Supplies the filter setup for one shopping source as a FilterConfigs.Provider. It offers no
 * location choices and three sections built with the filterSections builder: sort, type and price
 * range. Each section pairs a MNCUiFilter.Type with a FilterFormType, and each option pairs a
 * display string resource with an id resource. Both properties are getters, so every read builds a
 * new map or list.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object HkShoppingFilterConfigsProvider: FilterConfigs.Provider {
    /**
     * A new empty map is returned on each read, so no location entries are ever offered.
     */
    override val locationConfigs: LinkedHashMap<String, List<String>> get() {
        return linkedMapOf()
    }

    override val sectionConfigs: List<FilterSectionConfig> get() {
        return filterSections {
            section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
                option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
                // Price sorting uses the current_price ids, not the plain price ids that
                // SasFilterConfigsProvider uses.
                option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_current_price_asc)
                option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_current_price_desc)
                option(R.string.ymnc_sort_publish_desc2, R.id.ymnc_filter_sort_publish_desc)
                option(R.string.ymnc_sort_publish_asc, R.id.ymnc_filter_sort_publish_asc)
            }
            // Type is SingleChoice here and uses the hksource ids.
            section(MNCUiFilter.Type.Type, FilterFormType.SingleChoice) {
                option(R.string.ymnc_type_all, R.id.ymnc_filter_type_hksource_all)
                option(R.string.ymnc_type_deals, R.id.ymnc_filter_type_hksource_deals)
                option(R.string.ymnc_type_store, R.id.ymnc_filter_type_hksource_store)
            }
            section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
                option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
            }
        }
    }
}
