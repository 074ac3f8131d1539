/*
 * Maps each supported shopping property to its filter manager, filter bar, deep link generator,
 * search condition decorator and display settings. The filter manager is built lazily once per
 * constant and then shared, while the other choices are recomputed on each read. The when
 * expressions without an else branch stop compiling when a new constant is added until they handle
 * it. The companion turns a property and search data into localized labels.
 */
package com.yahoo.mobile.client.android.monocle

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.filters.AuctionFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.AuctionFilterManager
import com.yahoo.mobile.client.android.monocle.filters.FilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.FilterManager
import com.yahoo.mobile.client.android.monocle.filters.HkAuctionFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.HkAuctionFilterManager
import com.yahoo.mobile.client.android.monocle.filters.HkShoppingFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.HkShoppingFilterManager
import com.yahoo.mobile.client.android.monocle.filters.SasFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.SasFilterManager
import com.yahoo.mobile.client.android.monocle.filters.StoreFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.StoreFilterManager
import com.yahoo.mobile.client.android.monocle.filters.YahooFilterBarConfig
import com.yahoo.mobile.client.android.monocle.filters.YahooFilterManager
import com.yahoo.mobile.client.android.monocle.uimodel.AuctionSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.HkAuctionSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.HkShoppingSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.SasSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.SearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.StoreSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.uimodel.YahooSearchConditionDecorator
import com.yahoo.mobile.client.android.monocle.util.AuctionDeepLinkGenerator
import com.yahoo.mobile.client.android.monocle.util.DeepLinkGenerator
import com.yahoo.mobile.client.android.monocle.util.DefaultDeepLinkGenerator
import com.yahoo.mobile.client.android.monocle.util.HkShoppingDeepLinkGenerator
import com.yahoo.mobile.client.android.monocle.util.SasDeepLinkGenerator
import com.yahoo.mobile.client.android.monocle.util.StoreDeepLinkGenerator

/**
 * The shopping property an app embeds the SDK for. Each property picks its filters, filter bar,
 * deep links and search condition decorator.
 */
enum class MNCAppProperty {
    /**
     * Each constant's name also feeds refinementReportHost, so renaming one changes that value.
     */
    Sas, Auction, Yahoo, HkAuction, HkShopping, Store;

    /**
     * Enum constants are single instances, so each property builds its manager on first access and
     * keeps it for the life of the process; lazy is synchronized by default.
     */
    val filterManager: FilterManager by lazy {
        when (this) {
            Sas -> SasFilterManager()
            Auction -> AuctionFilterManager()
            Yahoo -> YahooFilterManager()
            HkAuction -> HkAuctionFilterManager()
            HkShopping -> HkShoppingFilterManager()
            Store -> StoreFilterManager()
        }
    }

    /**
     * A getter evaluated on each read; the configs are named without a constructor call, so each
     * is a single object.
     */
    val filterBarConfig: FilterBarConfig
        get() = when (this) {
            Sas -> SasFilterBarConfig
            Auction -> AuctionFilterBarConfig
            Yahoo -> YahooFilterBarConfig
            HkAuction -> HkAuctionFilterBarConfig
            HkShopping -> HkShoppingFilterBarConfig
            Store -> StoreFilterBarConfig
        }

    val deepLinkGenerator: DeepLinkGenerator
        get() = when (this) {
            Sas -> SasDeepLinkGenerator
            // Both auction properties share one generator.
            Auction, HkAuction -> AuctionDeepLinkGenerator
            HkShopping -> HkShoppingDeepLinkGenerator
            Store -> StoreDeepLinkGenerator
            // Unlike the others, Yahoo gets a new generator instance on every read.
            Yahoo -> DefaultDeepLinkGenerator()
        }

    /**
     * internal keeps this visible only inside this module.
     */
    internal val conditionDecorator: SearchConditionDecorator
        get() = when (this) {
            Sas -> SasSearchConditionDecorator
            Auction -> AuctionSearchConditionDecorator
            Yahoo -> YahooSearchConditionDecorator
            HkAuction -> HkAuctionSearchConditionDecorator
            HkShopping -> HkShoppingSearchConditionDecorator
            Store -> StoreSearchConditionDecorator
        }

    /** Similar products are offered by the Taiwan shopping properties. */
    val isShowSimilarProducts: Boolean
        get() = this == Sas || this == Store || this == Auction

    @get:StringRes
    val priceUnitResId: Int
        get() = when (this) {
            // HkAuction and HkShopping use the HKD price unit; every other property falls to TWD.
            HkAuction, HkShopping -> R.string.ymnc_price_unit_hkd
            else -> R.string.ymnc_price_unit_twd
        }

    /**
     * The same fixed cap of 10 history entries for every property.
     */
    val searchHistoryMaxSize: Int
        get() = 10

    /** Assist categories are shown for the properties that search a category tree. */
    val shouldShowAssistCategory: Boolean
        get() = this == Sas || this == Auction || this == Store

    /** Backfill with merchants only where merchant search exists (Store, Auction, Sas). */
    val isShowMerchantBackfill: Boolean
        get() = this == Sas || this == Auction || this == Store

    @get:DrawableRes
    val merchantBadgeIcon: Int
        get() = R.drawable.ymnc_merchant_badge

    /**
     * Follows emptyViewReportFormUrl, which is null for every property here, so this is false for
     * all of them.
     */
    val isEnableEmptyViewReportForm: Boolean
        get() = emptyViewReportFormUrl != null

    val emptyViewReportFormUrl: String?
        get() = null

    /**
     * Kotlin's lowercase() uses the root locale, so HkAuction gives "hkauction" whatever the
     * device language.
     */
    val refinementReportHost: String
        get() = name.lowercase()

    /** Banner the search service gives promotions that have no image of their own. */
    val defaultPromotionUrl: String?
        get() = null

    /**
     * Every property shares the same list and grid item styles.
     */
    @get:StyleRes
    val searchListItemStyle: Int
        get() = R.style.Widget_MonocleStyle_SearchListItem

    @get:StyleRes
    val searchGridItemStyle: Int
        get() = R.style.Widget_MonocleStyle_SearchGridItem

    /**
     * Only the two Hk properties round the sheet background's top corners.
     */
    val isEnableSheetBackgroundTopRounded: Boolean
        get() = this == HkShopping || this == HkAuction

    companion object {
        /**
         * The localized source name of a property, for the cross-property source label; null for
         * properties without one.
         */
        @JvmStatic
        fun getPropertyName(property: MNCAppProperty): String? = when (property) {
            // Only Auction, Sas and Store have a source name; Yahoo, HkAuction and HkShopping get
            // null.
            Auction -> string(R.string.ymnc_filter_source_auction)
            Sas -> string(R.string.ymnc_filter_source_shopping)
            Store -> string(R.string.ymnc_filter_source_store)
            else -> null
        }

        /**
         * The category dialog's title inside a store or seller: "<name>的分類", or the property's
         * word for a booth when the seller has no name.
         */
        @JvmStatic
        fun getCategoryDialogTitleInBooth(property: MNCAppProperty, searchData: MNCSearchConditionData): String {
            val sellerName = searchData.sellerName
            // Order matters: a non-empty seller name wins for any property, and only an empty one
            // falls back to a booth word, so an empty name under HkAuction gives the auction booth
            // title and under Yahoo the store booth title.
            return when {
                // The seller name is passed as the format argument of the localized title.
                sellerName.isNotEmpty() -> string(R.string.ymnc_category_dialog_title_in_booth, sellerName)
                property == Auction || property == HkAuction -> string(R.string.ymnc_category_dialog_title_auction_booth)
                else -> string(R.string.ymnc_category_dialog_title_store_booth)
            }
        }
    }
}
