/*
 * Supplies the filter setup for another shopping source, in the same form as
 * HkShoppingFilterConfigsProvider. It has an empty location map and five sections built through
 * filterSections: sort, price range, shipment, payment and type. Each getter rebuilds its value on
 * every read.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object SasFilterConfigsProvider: FilterConfigs.Provider {
    /**
     * Empty on every read, and a new map each time, so no location options are given.
     */
    override val locationConfigs: LinkedHashMap<String, List<String>> get() {
        return linkedMapOf()
    }

    override val sectionConfigs: List<FilterSectionConfig> get() {
        return filterSections {
            section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
                option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
                option(R.string.ymnc_sort_publish_desc, R.id.ymnc_filter_sort_publish_desc)
                // These price sort ids differ from the current_price ids in the HK provider, so
                // the two setups do not share price sort ids.
                option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_price_asc)
                option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_price_desc)
                option(R.string.ymnc_sort_sales, R.id.ymnc_filter_sort_sales)
                option(R.string.ymnc_sort_total_sales, R.id.ymnc_filter_sort_total_sales)
            }
            // The single price range option uses the same string and id as the HK provider.
            section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
                option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
            }
            // Shipment, payment and type are MultipleChoice sections, unlike the SingleChoice sort
            // section.
            section(MNCUiFilter.Type.Shipment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_shipment_711_mart, R.id.ymnc_filter_shipment_711)
                option(R.string.ymnc_shipment_family_mart, R.id.ymnc_filter_shipment_family)
                option(R.string.ymnc_shipment_fast, R.id.ymnc_filter_shipment_fast)
            }
            section(MNCUiFilter.Type.Payment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_payment_card, R.id.ymnc_filter_payment_card)
                option(R.string.ymnc_payment_zero_interest, R.id.ymnc_filter_payment_zero_interest)
                option(R.string.ymnc_payment_installment, R.id.ymnc_filter_payment_installment)
                option(R.string.ymnc_payment_store, R.id.ymnc_filter_payment_store)
            }
            // Type is MultipleChoice here and holds stock, preorder, video and free shipping
            // options, not the hksource ids that the HK provider uses for the same type.
            section(MNCUiFilter.Type.Type, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_type_has_stock, R.id.ymnc_filter_type_in_stock)
                option(R.string.ymnc_type_ship_preorder, R.id.ymnc_filter_type_ship_preorder)
                option(R.string.ymnc_type_ext_video, R.id.ymnc_filter_type_ext_video)
                option(R.string.ymnc_type_ship_free, R.id.ymnc_filter_type_ship_free)
            }
        }
    }
}
