/*
 * Defines the auction search filters as two configurations built with builder blocks: a map of
 * region names to area lists, and a list of filter sections, each pairing a filter type with the
 * form used to edit it and its options. Both are computed properties of a singleton provider, so
 * each read runs its builder block again. Every entry refers only to Android resources, so labels
 * come from string resources and options are identified by id resources rather than literals.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig
import com.yahoo.mobile.client.android.monocle.filters.filterRegions
import com.yahoo.mobile.client.android.monocle.filters.filterSections
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Singleton implementing FilterConfigs.Provider with no state of its own, so both properties
 * depend only on the builder blocks below.
 */
object AuctionFilterConfigsProvider : FilterConfigs.Provider {

    /**
     * A custom getter with no backing field, so the filterRegions block runs on every read and
     * each read gets the value that call returns. The declared type is LinkedHashMap, which keeps
     * entries in insertion order rather than sorting keys.
     */
    override val locationConfigs: LinkedHashMap<String, List<String>>
        get() = filterRegions {

            // Each region call takes the region's string resource and a block whose area calls
            // nest those areas under that region, written in display order.
            region(R.string.ymnc_region_north) {
                area(R.string.ymnc_area_taipei_city)
                area(R.string.ymnc_area_new_taipei_city)
                area(R.string.ymnc_area_keelung_city)
                area(R.string.ymnc_area_taoyuan_city)
                area(R.string.ymnc_area_hsinchu_city)
                area(R.string.ymnc_area_hsinchu_country)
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
                area(R.string.ymnc_area_yilan_country)
                area(R.string.ymnc_area_hualien_country)
                area(R.string.ymnc_area_taitung_country)
            }

            region(R.string.ymnc_region_outer) {
                area(R.string.ymnc_area_penghu_country)
                area(R.string.ymnc_area_kinmen_country)
                area(R.string.ymnc_area_matsu_country)
            }

            region(R.string.ymnc_region_oversea) {
                area(R.string.ymnc_area_united_states)
                area(R.string.ymnc_area_japan)
                area(R.string.ymnc_area_canada)
                area(R.string.ymnc_area_hongkong)
                area(R.string.ymnc_area_china)
                area(R.string.ymnc_area_other_regions)
            }
        }

    /**
     * Like locationConfigs, this getter runs the filterSections block on every read. The result is
     * an ordered List, and the sections are declared below in the order given.
     */
    override val sectionConfigs: List<FilterSectionConfig>
        get() = filterSections {

            // Each section pairs a MNCUiFilter.Type with a FilterFormType, and each option pairs a
            // label string resource with an id resource. Sort is declared SingleChoice, in
            // contrast to MultipleChoice sections such as Type.
            section(MNCUiFilter.Type.Sort, FilterFormType.SingleChoice) {
                option(R.string.ymnc_sort_relevant, R.id.ymnc_filter_sort_relevant)
                option(R.string.ymnc_sort_popularity, R.id.ymnc_filter_sort_popularity)
                option(R.string.ymnc_sort_publish_desc, R.id.ymnc_filter_sort_publish_desc)
                option(R.string.ymnc_sort_end_time, R.id.ymnc_filter_sort_end_time)
                // String and id names need not match: the ymnc_sort_price_desc label is paired
                // with the ymnc_filter_sort_current_price_desc id, so look up ids by the id
                // resource, not the label.
                option(R.string.ymnc_sort_price_desc, R.id.ymnc_filter_sort_current_price_desc)
                option(R.string.ymnc_sort_price_asc, R.id.ymnc_filter_sort_current_price_asc)
                option(R.string.ymnc_sort_bid_count_desc, R.id.ymnc_filter_sort_bid_count_desc)
            }

            section(MNCUiFilter.Type.Type, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_type_cond_used, R.id.ymnc_filter_type_cond_used)
                option(R.string.ymnc_type_cond_new, R.id.ymnc_filter_type_cond_new)
                option(R.string.ymnc_type_non_bidding, R.id.ymnc_filter_type_non_bidding)
                option(R.string.ymnc_type_biddable, R.id.ymnc_filter_type_biddable)
                option(R.string.ymnc_type_ext_video, R.id.ymnc_filter_type_ext_video)
                option(R.string.ymnc_type_has_stock, R.id.ymnc_filter_type_auction_has_stock)
                option(R.string.ymnc_type_has_coupon, R.id.ymnc_filter_type_auction_has_coupon)
            }

            // PriceRange uses its own form type and carries a single option whose id names the
            // whole section rather than one choice among several.
            section(MNCUiFilter.Type.PriceRange, FilterFormType.PriceRange) {
                option(R.string.ymnc_price_range, R.id.ymnc_filter_price_range)
            }

            section(MNCUiFilter.Type.Biding, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_biding_buy_now, R.id.ymnc_filter_biding_buy_now)
                option(R.string.ymnc_biding_bid_one, R.id.ymnc_filter_biding_bid_one)
                option(R.string.ymnc_biding_bid_rsrv, R.id.ymnc_filter_biding_bid_rsrv)
            }

            section(MNCUiFilter.Type.Payment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_payment_cash, R.id.ymnc_filter_payment_cash)
                option(R.string.ymnc_payment_account, R.id.ymnc_filter_payment_account)
                option(R.string.ymnc_payment_card, R.id.ymnc_filter_payment_card)
                option(R.string.ymnc_payment_installment, R.id.ymnc_filter_payment_installment)
                option(R.string.ymnc_payment_cup, R.id.ymnc_filter_payment_cup)
                option(R.string.ymnc_payment_family_mart, R.id.ymnc_filter_payment_family_mart)
                option(R.string.ymnc_payment_711_mart, R.id.ymnc_filter_payment_711_mart)
                // Another mismatch: the ymnc_payment_hilife_pay label goes with the
                // ymnc_filter_payment_hilife id.
                option(R.string.ymnc_payment_hilife_pay, R.id.ymnc_filter_payment_hilife)
                option(R.string.ymnc_payment_post_office, R.id.ymnc_filter_payment_post_office)
            }

            section(MNCUiFilter.Type.Shipment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_shipment_free, R.id.ymnc_filter_shipment_free)
                option(R.string.ymnc_shipment_face, R.id.ymnc_filter_shipment_face)
                option(R.string.ymnc_shipment_intl, R.id.ymnc_filter_shipment_intl)
                option(R.string.ymnc_shipment_cvs, R.id.ymnc_filter_shipment_cvs)
                option(R.string.ymnc_shipment_post_office, R.id.ymnc_filter_shipment_post_office)
            }

            // Also a single-option section, with FilterFormType.Location. The region and area data
            // lives separately in locationConfigs, not in this section's options.
            section(MNCUiFilter.Type.Location, FilterFormType.Location) {
                option(R.string.ymnc_filter_location, R.id.ymnc_filter_location)
            }

            // SellerRating reuses SingleChoice, so its four options are declared as alternatives,
            // with the ymnc_rating_all entry listed first.
            section(MNCUiFilter.Type.SellerRating, FilterFormType.SingleChoice) {
                option(R.string.ymnc_rating_all, R.id.ymnc_filter_seller_rating_all)
                option(R.string.ymnc_rating_100_to_1000, R.id.ymnc_filter_seller_rating_100_to_1000)
                option(R.string.ymnc_rating_1000_to_10000, R.id.ymnc_filter_seller_rating_1000_to_10000)
                option(R.string.ymnc_rating_above_10000, R.id.ymnc_filter_seller_rating_above_10000)
            }

            // Kept apart from the Payment section. Its option ids share the ymnc_filter_payment_
            // prefix with Payment's ids but are separate id resources.
            section(MNCUiFilter.Type.ThirdPartyPayment, FilterFormType.MultipleChoice) {
                option(R.string.ymnc_3rd_payment_pockii, R.id.ymnc_filter_payment_pockii)
                option(R.string.ymnc_3rd_payment_easy, R.id.ymnc_filter_payment_easy)
            }
        }
}
