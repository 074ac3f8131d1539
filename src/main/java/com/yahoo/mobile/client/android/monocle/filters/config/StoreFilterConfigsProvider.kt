/*
 * Defines the filter setup for store search as two getters on one singleton. The first builds
 * filter sections, and the second builds regions made of areas, each through its builder DSL.
 * Every section pairs a filter type with a form type and lists options, where each option pairs a
 * label string resource with a view id. Regions and areas are identified only by string resources.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.filterRegions
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * A Kotlin object, so every caller shares this one provider, and it holds no mutable state of its
 * own.
 */
object StoreFilterConfigsProvider : FilterConfigs.Provider {
    /**
     * Uses a custom getter, so the filterSections builder runs again on every read instead of
     * returning a stored result.
     */
    override val sectionConfigs
        get() = filterSections {
            // SingleChoice form type, so the seven sort options are paired with a form meant for
            // picking one entry.
            section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
                option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
                option(R.string.ymnc_sort_popularity2, R.id.ymnc_filter_sort_popularity_sc)
                option(R.string.ymnc_sort_publish_desc, R.id.ymnc_filter_sort_publish_desc)
                option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_price_asc)
                option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_price_desc)
                option(R.string.ymnc_sort_rating_desc, R.id.ymnc_filter_sort_product_rating)
                option(R.string.ymnc_sort_rating_count, R.id.ymnc_filter_sort_product_rating_count)
            }

            // Unlike the choice sections, this one holds a single option, paired with the
            // PriceRange form type.
            section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
                option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
            }

            // MultipleChoice form type, so these payment options are paired with a form meant for
            // picking several entries.
            section(MNCUiFilter.Type.Payment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_payment_zero_interest, R.id.ymnc_filter_payment_zero_interest)
                option(R.string.ymnc_payment_card2, R.id.ymnc_filter_payment_card)
                option(R.string.ymnc_payment_store, R.id.ymnc_filter_payment_store)
                option(R.string.ymnc_payment_installment2, R.id.ymnc_filter_payment_installment)
            }

            section(MNCUiFilter.Type.Shipment, FilterFormType.MultipleChoice) {
                // Shipment labels come from string resources named ymnc_payment_*, while their ids
                // are ymnc_filter_shipment_*. The label and the id are paired independently in
                // each call.
                option(R.string.ymnc_payment_711_mart, R.id.ymnc_filter_shipment_711)
                option(R.string.ymnc_payment_family_mart, R.id.ymnc_filter_shipment_family)
                option(R.string.ymnc_payment_hilife, R.id.ymnc_filter_shipment_hilife)
            }


            section(MNCUiFilter.Type.Type, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_type_has_stock, R.id.ymnc_filter_type_in_stock)
                option(R.string.ymnc_type_ext_video, R.id.ymnc_filter_type_ext_video)
            }
            // Holds one option and uses the Location form type, the same pairing as the price
            // range section.
            section(MNCUiFilter.Type.Location, FilterFormType.Location) {
                option(R.string.ymnc_filter_location, R.id.ymnc_filter_location)
            }
        }

    /**
     * Also a getter, so this region list is rebuilt on each read.
     */
    override val locationConfigs
        get() = filterRegions {
            // A region takes its name resource and lists its areas in the block. Areas carry no
            // view id, unlike section options.
            region(R.string.ymnc_region_north) {
                area(R.string.ymnc_area_taipei_city)
                area(R.string.ymnc_area_keelung_city)
                area(R.string.ymnc_area_new_taipei_city)
                area(R.string.ymnc_area_yilan_country)
                area(R.string.ymnc_area_taoyuan_city)
                area(R.string.ymnc_area_hsinchu_city)
                area(R.string.ymnc_area_miaoli_country)
            }
            region(R.string.ymnc_region_mid) {
                area(R.string.ymnc_area_taichung_city)
                area(R.string.ymnc_area_changhua_county)
                area(R.string.ymnc_area_nantou_country)
                area(R.string.ymnc_area_chiayi_city)
                area(R.string.ymnc_area_chiayi_country)
                area(R.string.ymnc_area_yunlin_country)
            }
            region(R.string.ymnc_region_south) {
                area(R.string.ymnc_area_tainan_city)
                area(R.string.ymnc_area_kaohsiung_city)
                area(R.string.ymnc_area_pingtung_country)
            }
            region(R.string.ymnc_region_east) {
                area(R.string.ymnc_area_hualien_country)
                area(R.string.ymnc_area_taitung_country)
            }
        }
}
