package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.R

/**
 * Maps a filter view id to its filter category. Any id not listed here yields Type.None, including
 * a new filter view that has no branch here.
 */
internal fun Int.getFilterTypeById(): MNCUiFilter.Type {
    // Grouping follows these branches, not the id prefix. ymnc_filter_payment_easy and
    // ymnc_filter_payment_pockii go to ThirdPartyPayment, not Payment.
    // ymnc_filter_shipment_in_stock is Shipment, while ymnc_filter_type_in_stock is Type.
    return when (this) {
        // process sort
        R.id.ymnc_filter_sort_relevant,
        R.id.ymnc_filter_sort_composite,
        R.id.ymnc_filter_sort_price_asc,
        R.id.ymnc_filter_sort_price_desc,
        R.id.ymnc_filter_sort_current_price_asc,
        R.id.ymnc_filter_sort_current_price_desc,
        R.id.ymnc_filter_sort_publish_desc,
        R.id.ymnc_filter_sort_publish_asc,
        R.id.ymnc_filter_sort_popularity,
        R.id.ymnc_filter_sort_popularity_sc,
        R.id.ymnc_filter_sort_end_time,
        R.id.ymnc_filter_sort_sales,
        R.id.ymnc_filter_sort_total_sales,
        R.id.ymnc_filter_sort_product_rating,
        R.id.ymnc_filter_sort_product_rating_count,
        R.id.ymnc_filter_sort_bid_count_desc,
        R.id.ymnc_filter_sort_distance_asc,
        R.id.ymnc_filter_sort_merchant_product_count_desc,
        R.id.ymnc_filter_sort_merchant_rating_desc,
        R.id.ymnc_filter_sort_merchant_rating_count_desc,
        R.id.ymnc_filter_sort_merchant_like_count_desc,
        R.id.ymnc_filter_sort_merchant_item_count_desc,
        R.id.ymnc_filter_sort_merchant_rating_average_desc -> MNCUiFilter.Type.Sort
        // process payment
        R.id.ymnc_filter_payment_card,
        R.id.ymnc_filter_payment_zero_interest,
        R.id.ymnc_filter_payment_installment,
        R.id.ymnc_filter_payment_store,
        R.id.ymnc_filter_payment_family_mart,
        R.id.ymnc_filter_payment_711_mart,
        R.id.ymnc_filter_payment_post_office,
        R.id.ymnc_filter_payment_cash,
        R.id.ymnc_filter_payment_pockii_711,
        R.id.ymnc_filter_payment_account,
        R.id.ymnc_filter_payment_cup,
        R.id.ymnc_filter_payment_pay_cash,
        R.id.ymnc_filter_payment_bank,
        R.id.ymnc_filter_payment_hilife,
        R.id.ymnc_filter_payment_ship -> MNCUiFilter.Type.Payment
        // process thirdparty payment
        R.id.ymnc_filter_payment_easy,
        R.id.ymnc_filter_payment_pockii -> MNCUiFilter.Type.ThirdPartyPayment
        // process shipment
        R.id.ymnc_filter_shipment_cvs,
        R.id.ymnc_filter_shipment_711,
        R.id.ymnc_filter_shipment_family,
        R.id.ymnc_filter_shipment_hilife,
        R.id.ymnc_filter_shipment_in_stock,
        R.id.ymnc_filter_shipment_fast,
        R.id.ymnc_filter_shipment_face,
        R.id.ymnc_filter_shipment_free,
        R.id.ymnc_filter_shipment_intl,
        R.id.ymnc_filter_shipment_post_office,
        R.id.ymnc_filter_shipment_home,
        R.id.ymnc_filter_shipment_ship,
        R.id.ymnc_filter_shipment_metro  -> MNCUiFilter.Type.Shipment
        // process source filter
        R.id.ymnc_filter_source_auction,
        R.id.ymnc_filter_source_shopping,
        R.id.ymnc_filter_source_store -> MNCUiFilter.Type.Source
        // process type
        R.id.ymnc_filter_type_bargainable,
        R.id.ymnc_filter_type_biddable,
        R.id.ymnc_filter_type_non_bidding,
        R.id.ymnc_filter_type_cond_new,
        R.id.ymnc_filter_type_cond_used,
        R.id.ymnc_filter_type_ext_image,
        R.id.ymnc_filter_type_ext_video,
        R.id.ymnc_filter_type_has_gift,
        R.id.ymnc_filter_type_has_image,
        R.id.ymnc_filter_type_in_stock,
        R.id.ymnc_filter_type_superior,
        R.id.ymnc_filter_type_ease,
        R.id.ymnc_filter_type_store,
        R.id.ymnc_filter_type_promo_group,
        R.id.ymnc_filter_type_promo_bid,
        R.id.ymnc_filter_type_promo_new,
        R.id.ymnc_filter_type_promo_cls,
        R.id.ymnc_filter_type_hksource_all,
        R.id.ymnc_filter_type_hksource_deals,
        R.id.ymnc_filter_type_hksource_store,
        R.id.ymnc_filter_type_has_campaign,
        R.id.ymnc_filter_type_auction_has_stock,
        R.id.ymnc_filter_type_auction_has_coupon,
        R.id.ymnc_filter_type_ship_preorder,
        R.id.ymnc_filter_type_ship_free -> MNCUiFilter.Type.Type
        // process price range
        R.id.ymnc_filter_price_range -> MNCUiFilter.Type.PriceRange
        // process biding status
        R.id.ymnc_filter_biding_buy_now,
        R.id.ymnc_filter_biding_bid_one,
        R.id.ymnc_filter_biding_bid_rsrv -> MNCUiFilter.Type.Biding
        // process seller rating
        R.id.ymnc_filter_seller_rating_1_to_100,
        R.id.ymnc_filter_seller_rating_100_to_1000,
        R.id.ymnc_filter_seller_rating_1000_to_10000,
        R.id.ymnc_filter_seller_rating_above_100,
        R.id.ymnc_filter_seller_rating_above_1000,
        R.id.ymnc_filter_seller_rating_above_10000,
        R.id.ymnc_filter_seller_rating_all -> MNCUiFilter.Type.SellerRating
        // process location
        R.id.ymnc_filter_location -> MNCUiFilter.Type.Location
        // process attributes
        R.id.ymnc_filter_attribute -> MNCUiFilter.Type.Attribute
        // process clusters
        R.id.ymnc_filter_cluster -> MNCUiFilter.Type.Cluster
        // process customizing
        R.id.ymnc_filter_custom -> MNCUiFilter.Type.Custom
        // return N/A by default
        else -> MNCUiFilter.Type.None
    }
}


/**
 * Order-sensitive: both lists must hold the same uniqueKeys in the same order and count, so a
 * reordered list counts as different. Two empty lists count as the same.
 */
internal fun List<MNCUiFilter>.isSameAs(others: List<MNCUiFilter>): Boolean =
        this.map { it.uniqueKey } == others.map { it.uniqueKey }

/**
 * Same order-sensitive uniqueKey comparison, negated.
 */
internal fun List<MNCUiFilter>.isNotSameAs(others: List<MNCUiFilter>): Boolean = !isSameAs(others)

/**
 * Matches by uniqueKey, not equals, so another instance with the same key counts as present.
 * Always false for an empty list.
 */
internal fun List<MNCUiFilter>.hasFilter(filter: MNCUiFilter): Boolean =
        this.iterator().asSequence().firstOrNull { filter.uniqueKey == it.uniqueKey } != null

/**
 * Matches by uniqueKey, and any duplicates after the first stay in the list.
 */
internal fun MutableList<MNCUiFilter>.removeFilter(filter: MNCUiFilter) {
    for (index in 0 until this.size) {
        if (this[index].uniqueKey == filter.uniqueKey) {
            // Only the first entry with a matching uniqueKey is removed. Returning right after
            // removeAt also keeps the loop from indexing past the shrunken list. With no match the
            // list is left unchanged.
            this.removeAt(index)
            return
        }
    }
}
