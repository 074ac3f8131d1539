/*
 * Translates filter-dialog choices into search criteria and display data: filter types become
 * titles and "activated" view ids, and option view ids become Payment, Shipment, Biding,
 * ExtraFilter or sort values. Each lookup is a stateless `when` over Android resource ids. Unknown
 * input gives an empty string, -1, null or an empty map, so callers must treat those results as
 * "nothing chosen". getSort builds a small key/value map using the RANK_BY, SORT_BY and ORDER_BY
 * keys. processFilterVisibility hands each filter to the dialog presenter from MonocleEnvironment
 * and stores the answer on that filter.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.criteria.Biding
import com.yahoo.mobile.client.android.monocle.criteria.ExtraFilter
import com.yahoo.mobile.client.android.monocle.criteria.Order
import com.yahoo.mobile.client.android.monocle.criteria.Payment
import com.yahoo.mobile.client.android.monocle.criteria.Shipment
import com.yahoo.mobile.client.android.monocle.criteria.Sort
import com.yahoo.mobile.client.android.monocle.criteria.StringValue
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import java.util.HashMap

internal object FilterConfigUtils {

    /**
     * These three strings are the keys of the map that getSort returns. Only the popularity option
     * writes RANK_BY; every other sort option that sets a key writes SORT_BY.
     */
    const val RANK_BY = "rank"
    const val SORT_BY = "sort"
    const val ORDER_BY = "order"
    const val POSITION_CUSTOM_FILTER = 2

    /**
     * Types that this `when` does not list fall through to `else` and get an empty title. A new
     * MNCUiFilter.Type therefore shows a blank title until it is added here.
     */
    @JvmStatic
    fun getTitle(type: MNCUiFilter.Type): String {
        // Strings are read through ContextRegistry.applicationContext on every call. That context
        // must be registered before getTitle is first called.
        val resources = ContextRegistry.applicationContext.resources
        return when (type) {
            MNCUiFilter.Type.Sort -> resources.getString(R.string.ymnc_filter_sort)
            MNCUiFilter.Type.Source -> resources.getString(R.string.ymnc_filter_source)
            MNCUiFilter.Type.Type -> resources.getString(R.string.ymnc_filter_type)
            MNCUiFilter.Type.Payment -> resources.getString(R.string.ymnc_filter_payment)
            MNCUiFilter.Type.ThirdPartyPayment -> resources.getString(R.string.ymnc_filter_third_party_pay)
            MNCUiFilter.Type.Shipment -> resources.getString(R.string.ymnc_filter_shipment)
            MNCUiFilter.Type.PriceRange -> resources.getString(R.string.ymnc_filter_price_range)
            MNCUiFilter.Type.Biding -> resources.getString(R.string.ymnc_filter_biding)
            MNCUiFilter.Type.SellerRating -> resources.getString(R.string.ymnc_filter_rating)
            MNCUiFilter.Type.Location -> resources.getString(R.string.ymnc_filter_location)
            MNCUiFilter.Type.Custom -> resources.getString(R.string.ymnc_custom_filter_title)
            else -> ""
        }
    }

    /**
     * Unlisted types return -1, the value Android uses as View.NO_ID. Callers should check for it
     * before looking up a view with the result.
     */
    @JvmStatic
    fun getActivatedIdByType(type: MNCUiFilter.Type): Int {
        return when (type) {
            MNCUiFilter.Type.Sort -> R.id.ymnc_filter_activated_sort
            MNCUiFilter.Type.Source -> R.id.ymnc_filter_activated_source
            MNCUiFilter.Type.Type -> R.id.ymnc_filter_activated_type
            MNCUiFilter.Type.Payment -> R.id.ymnc_filter_activated_payment
            MNCUiFilter.Type.ThirdPartyPayment -> R.id.ymnc_filter_activated_third_party_pay
            MNCUiFilter.Type.Shipment -> R.id.ymnc_filter_activated_shipment
            MNCUiFilter.Type.PriceRange -> R.id.ymnc_filter_activated_price_range
            MNCUiFilter.Type.Biding -> R.id.ymnc_filter_activated_biding
            MNCUiFilter.Type.SellerRating -> R.id.ymnc_filter_activated_seller_rating
            MNCUiFilter.Type.Location -> R.id.ymnc_filter_activated_location
            MNCUiFilter.Type.Custom -> R.id.ymnc_filter_activated_custom
            else -> -1
        }
    }

    /**
     * This is the widest payment lookup, and unknown ids give null. The easy and pockii ids are
     * also handled by getThirdPartyPay and map to the same Payment constants there. An option in
     * either section therefore yields the same criterion.
     */
    @JvmStatic
    fun getPayment(id: Int): Payment? {
        return when (id) {
            R.id.ymnc_filter_payment_card -> Payment.Card
            R.id.ymnc_filter_payment_installment -> Payment.Installment
            R.id.ymnc_filter_payment_store -> Payment.Store
            R.id.ymnc_filter_payment_zero_interest -> Payment.ZeroInterest
            R.id.ymnc_filter_payment_family_mart -> Payment.FamilyMart
            R.id.ymnc_filter_payment_711_mart -> Payment.SevenEleven
            R.id.ymnc_filter_payment_post_office -> Payment.PostOffice

            R.id.ymnc_filter_payment_cash -> Payment.Cash
            R.id.ymnc_filter_payment_pockii_711 -> Payment.Pockii711
            R.id.ymnc_filter_payment_account -> Payment.Account
            R.id.ymnc_filter_payment_cup -> Payment.Cup
            R.id.ymnc_filter_payment_pockii -> Payment.Pockii
            R.id.ymnc_filter_payment_easy -> Payment.Easy
            R.id.ymnc_filter_payment_pay_cash -> Payment.PayCash
            R.id.ymnc_filter_payment_bank -> Payment.PayBank
            R.id.ymnc_filter_payment_ship -> Payment.PayShip

            R.id.ymnc_filter_payment_hilife -> Payment.HiLife
            else -> null
        }
    }

    /**
     * Only the two third-party ids are recognised here. Any other payment id, including the card
     * and store ids above, returns null, so this lookup cannot stand in for getPayment.
     */
    @JvmStatic
    fun getThirdPartyPay(id: Int): Payment? {
        return when (id) {
            R.id.ymnc_filter_payment_easy -> Payment.Easy
            R.id.ymnc_filter_payment_pockii -> Payment.Pockii
            else -> null
        }
    }

    /**
     * Maps a shipment option's view id to its Shipment criterion, and unrecognised ids return
     * null.
     */
    @JvmStatic
    fun getShipment(id: Int): Shipment? {
        return when (id) {
            R.id.ymnc_filter_shipment_cvs -> Shipment.Cvs
            R.id.ymnc_filter_shipment_711 -> Shipment.SevenEleven
            R.id.ymnc_filter_shipment_family -> Shipment.Family
            R.id.ymnc_filter_shipment_hilife -> Shipment.HiLife
            R.id.ymnc_filter_shipment_face -> Shipment.Face

            R.id.ymnc_filter_shipment_free -> Shipment.Free
            R.id.ymnc_filter_shipment_intl -> Shipment.International
            R.id.ymnc_filter_shipment_fast -> Shipment.Fast
            R.id.ymnc_filter_shipment_home -> Shipment.Home
            R.id.ymnc_filter_shipment_ship -> Shipment.Ship
            R.id.ymnc_filter_shipment_metro -> Shipment.Metro

            else -> null
        }
    }

    /**
     * Only the three bidding option ids resolve to a Biding value. Anything else, including ids
     * from other sections, returns null.
     */
    @JvmStatic
    fun getBidingFilter(id: Int): Biding? {
        return when (id) {
            R.id.ymnc_filter_biding_buy_now -> Biding.BuyNow
            R.id.ymnc_filter_biding_bid_one -> Biding.BidOne
            R.id.ymnc_filter_biding_bid_rsrv -> Biding.BidRsrv
            else -> null
        }
    }

    /**
     * Maps type-section option ids to ExtraFilter flags. Condition, media, promotion and
     * shipping-flag options all live in this one section. An id missing from this list returns
     * null, so its checkbox has no effect on the search.
     */
    @JvmStatic
    fun getExtraFilter(id: Int): ExtraFilter? {
        return when (id) {
            R.id.ymnc_filter_type_bargainable -> ExtraFilter.HasBargain
            R.id.ymnc_filter_type_biddable -> ExtraFilter.Biddable
            R.id.ymnc_filter_type_non_bidding -> ExtraFilter.NonBidding
            R.id.ymnc_filter_type_cond_new -> ExtraFilter.CondNew
            R.id.ymnc_filter_type_cond_used -> ExtraFilter.CondUsed
            R.id.ymnc_filter_type_ext_image -> ExtraFilter.ExtImage
            R.id.ymnc_filter_type_has_image -> ExtraFilter.HasImage
            R.id.ymnc_filter_type_ext_video -> ExtraFilter.ExtVideo
            R.id.ymnc_filter_type_in_stock -> ExtraFilter.InStock
            R.id.ymnc_filter_type_auction_has_stock -> ExtraFilter.AuctionHasStock
            R.id.ymnc_filter_type_auction_has_coupon -> ExtraFilter.AuctionHasCoupon
            R.id.ymnc_filter_type_superior -> ExtraFilter.ExtSuperior
            R.id.ymnc_filter_type_ease -> ExtraFilter.ExtEaseSeller
            R.id.ymnc_filter_type_store -> ExtraFilter.ExtStore
            R.id.ymnc_filter_type_promo_group -> ExtraFilter.PromoGroup
            R.id.ymnc_filter_type_promo_bid -> ExtraFilter.PromoBid
            R.id.ymnc_filter_type_promo_new -> ExtraFilter.PromoNew
            R.id.ymnc_filter_type_promo_cls -> ExtraFilter.PromoCloseSoon
            R.id.ymnc_filter_type_hksource_all -> ExtraFilter.HkSourceAll
            R.id.ymnc_filter_type_hksource_deals -> ExtraFilter.HkSourceDeals
            R.id.ymnc_filter_type_hksource_store -> ExtraFilter.HkSourceStore
            R.id.ymnc_filter_type_has_campaign -> ExtraFilter.CampaignRedeemable
            R.id.ymnc_filter_type_has_gift -> ExtraFilter.HasGift
            R.id.ymnc_filter_type_ship_preorder -> ExtraFilter.ShipPreOrder
            R.id.ymnc_filter_type_ship_free -> ExtraFilter.ShipFree
            else -> null
        }
    }

    /**
     * A new HashMap is built on each call, so callers may change it freely. An id not matched
     * below gives an empty map. Most options put two entries: for example, price_desc gives
     * {SORT_BY=Price, ORDER_BY=Desc}.
     */
    @JvmStatic
    fun getSort(id: Int): HashMap<String, StringValue> {
        val filterMap = HashMap<String, StringValue>()
        when (id) {
            // Relevant and composite put only SORT_BY and leave out ORDER_BY, so the map has a
            // single entry.
            R.id.ymnc_filter_sort_relevant -> {
                filterMap[SORT_BY] = Sort.Relevant
            }

            R.id.ymnc_filter_sort_composite -> {
                filterMap[SORT_BY] = Sort.Composite
            }

            // Popularity is the only option keyed by RANK_BY, and it has no ORDER_BY entry. This
            // gives the one-entry map {RANK_BY=Popular}.
            R.id.ymnc_filter_sort_popularity -> {
                filterMap[RANK_BY] = Sort.Popular
            }

            // This popularity variant uses SORT_BY with a descending order. It is a separate entry
            // from the RANK_BY option above.
            R.id.ymnc_filter_sort_popularity_sc -> {
                filterMap[SORT_BY] = Sort.PopularSc
                filterMap[ORDER_BY] = Order.Desc
            }

            // The end-time sort pairs Etime with ascending order.
            R.id.ymnc_filter_sort_end_time -> {
                filterMap[SORT_BY] = Sort.Etime
                filterMap[ORDER_BY] = Order.Asc
            }

            // Price and current price each have their own ascending and descending ids. Both ids
            // in a pair write the same SORT_BY value and differ only in ORDER_BY.
            R.id.ymnc_filter_sort_price_asc -> {
                filterMap[SORT_BY] = Sort.Price
                filterMap[ORDER_BY] = Order.Asc
            }

            R.id.ymnc_filter_sort_price_desc -> {
                filterMap[SORT_BY] = Sort.Price
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_current_price_desc -> {
                filterMap[SORT_BY] = Sort.CurrentPrice
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_current_price_asc -> {
                filterMap[SORT_BY] = Sort.CurrentPrice
                filterMap[ORDER_BY] = Order.Asc
            }

            // Publish time also comes as an ascending/descending pair on Sort.Ptime, and the id
            // decides the order.
            R.id.ymnc_filter_sort_publish_desc -> {
                filterMap[SORT_BY] = Sort.Ptime
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_publish_asc -> {
                filterMap[SORT_BY] = Sort.Ptime
                filterMap[ORDER_BY] = Order.Asc
            }

            // The sales, rating and bid-count options below all pair their sort value with
            // descending order.
            R.id.ymnc_filter_sort_sales -> {
                filterMap[SORT_BY] = Sort.Sales
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_total_sales -> {
                filterMap[SORT_BY] = Sort.TotalSales
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_product_rating -> {
                filterMap[SORT_BY] = Sort.ProductRating
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_product_rating_count -> {
                filterMap[SORT_BY] = Sort.ProductRatingCount
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_bid_count_desc -> {
                filterMap[SORT_BY] = Sort.BidCount
                filterMap[ORDER_BY] = Order.Desc
            }

            // Distance is the only option outside the price, publish-time and end-time sorts that
            // uses ascending order.
            R.id.ymnc_filter_sort_distance_asc -> {
                filterMap[SORT_BY] = Sort.Distance
                filterMap[ORDER_BY] = Order.Asc
            }

            // The merchant_* ids below use the same two keys as the item sorts, and each maps to
            // its own Sort constant.
            R.id.ymnc_filter_sort_merchant_product_count_desc -> {
                filterMap[SORT_BY] = Sort.NewProductCount
                filterMap[ORDER_BY] = Order.Desc
            }

            // Both of these ids produce the same map, {SORT_BY=NewRatingCount, ORDER_BY=Desc}.
            // Choosing either one gives the same request.
            R.id.ymnc_filter_sort_merchant_rating_desc,
            R.id.ymnc_filter_sort_merchant_rating_count_desc -> {
                filterMap[SORT_BY] = Sort.NewRatingCount
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_merchant_like_count_desc -> {
                filterMap[SORT_BY] = Sort.LikeCount
                filterMap[ORDER_BY] = Order.Desc
            }

            R.id.ymnc_filter_sort_merchant_item_count_desc -> {
                filterMap[SORT_BY] = Sort.ProductCount
                filterMap[ORDER_BY] = Order.Desc
            }

            // The rating-average option maps to Sort.ProductSatisfaction, in descending order.
            R.id.ymnc_filter_sort_merchant_rating_average_desc -> {
                filterMap[SORT_BY] = Sort.ProductSatisfaction
                filterMap[ORDER_BY] = Order.Desc
            }
        }
        // When no branch matches, the map is returned empty rather than null.
        return filterMap
    }

    /**
     * Sets the visibility of each ui filter option as decided by the dialog presenter.
     */
    @JvmStatic
    fun processFilterVisibility(conditionData: MNCSearchConditionData, uiFilters: List<MNCUiFilter>) {
        // With an empty list the method returns before it reaches MonocleEnvironment.config, so it
        // makes no presenter lookup.
        if (uiFilters.isEmpty()) return

        // The presenter is read once and reused for every filter in the list.
        val filterDialogPresenter = MonocleEnvironment.config.appProperty.filterManager.dialogPresenter
        uiFilters.forEach {
            // isVisible is set to the presenter's answer for each filter, true or false, so any
            // earlier visibility is replaced. The filters are changed in place, and the list
            // itself is left as it is.
            it.isVisible = filterDialogPresenter.shouldShowOption(conditionData, it)
        }
    }
}
