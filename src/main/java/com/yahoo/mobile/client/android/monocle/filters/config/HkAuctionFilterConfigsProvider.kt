/*
 * Supplies the filter sections and location regions that FilterConfigs returns for the HkAuction
 * app property. Both members are custom getters, so each read runs its builder again and returns a
 * newly built list or map. Each section pairs a filter type with a form type and lists its options
 * as string-resource and id-resource pairs. Each region groups the areas declared inside its
 * block.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig
import com.yahoo.mobile.client.android.monocle.filters.filterRegions
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object HkAuctionFilterConfigsProvider : FilterConfigs.Provider {

    /**
     * Because this is a getter, callers that read it repeatedly get separate list instances, so
     * keep the result if one instance must be shared.
     */
    override val sectionConfigs: List<FilterSectionConfig>
        get() = filterSections {
            // Sort is declared SingleChoice, like SellerRating, while Type, Payment and Shipment
            // are declared MultipleChoice.
            section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
                option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
                option(R.string.ymnc_sort_publish_desc, R.id.ymnc_filter_sort_publish_desc)
                option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_current_price_desc)
                option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_current_price_asc)
            }
            section(MNCUiFilter.Type.Type, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_type_cond_used, R.id.ymnc_filter_type_cond_used)
                option(R.string.ymnc_type_cond_new, R.id.ymnc_filter_type_cond_new)
            }
            // PriceRange and Location each declare a single option whose id stands for the whole
            // section, unlike the choice sections that list several values.
            section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
                option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
            }
            section(MNCUiFilter.Type.Payment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_payment_cash2, R.id.ymnc_filter_payment_pay_cash)
                option(R.string.ymnc_payment_account, R.id.ymnc_filter_payment_bank)
                option(R.string.ymnc_payment_ship, R.id.ymnc_filter_payment_ship)
            }
            section(MNCUiFilter.Type.Shipment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_shipment_face2, R.id.ymnc_filter_shipment_face)
                option(R.string.ymnc_shipment_ship, R.id.ymnc_filter_shipment_ship)
            }
            section(MNCUiFilter.Type.Location, FilterFormType.Location) {
                option(R.string.ymnc_filter_location, R.id.ymnc_filter_location)
            }
            section(MNCUiFilter.Type.SellerRating, FilterFormType.SingleChoice) {
                option(R.string.ymnc_rating_all, R.id.ymnc_filter_seller_rating_all)
                option(R.string.ymnc_rating_1_to_100, R.id.ymnc_filter_seller_rating_1_to_100)
                option(R.string.ymnc_rating_above_100, R.id.ymnc_filter_seller_rating_above_100)
                option(R.string.ymnc_rating_above_1000, R.id.ymnc_filter_seller_rating_above_1000)
            }
        }

    /**
     * The result is a LinkedHashMap, so iterating it follows key insertion order; FilterConfigs
     * hands this map back unchanged for HkAuction.
     */
    override val locationConfigs: LinkedHashMap<String, List<String>>
        get() = filterRegions {
            region(R.string.ymnc_region_hongkong) {
                area(R.string.ymnc_area_hk_island)
                area(R.string.ymnc_area_hk_kowloon)
                area(R.string.ymnc_area_hk_new_territories)
                area(R.string.ymnc_area_hk_islands_district)
            }
            // This second region holds the areas outside Hong Kong; its four areas are grouped
            // under it just as the previous block groups the Hong Kong areas.
            region(R.string.ymnc_region_oversea2) {
                area(R.string.ymnc_area_china)
                area(R.string.ymnc_area_taiwan)
                area(R.string.ymnc_area_japan)
                area(R.string.ymnc_area_other_regions)
            }
        }
}
