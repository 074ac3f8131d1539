/*
 * Builds HTTPS URLs for the search result, item and promotion pages of each marketplace property,
 * choosing host, path and query from the PWProperty value. The methods keep no state and each
 * builds a fresh Uri.Builder. Query values go through appendQueryParameter, which percent-encodes
 * them, while ids passed to appendEncodedPath are inserted as given. Search and item URLs exist
 * for every property; promotion URLs exist only for Shopping, Sas and Store, and the other
 * properties get null.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.core

import android.net.Uri
import android.text.TextUtils

object PWECURLComposer {

    /**
     * generate target URL for SRP (Search Result Page)
     * @param property PWProperty enum
     * @param keyword keyword for search
     * @return URL of SRP
     */
    @JvmStatic
    fun generateSRPUrl(property: PWProperty, keyword: String): String? {

        // The when has no else branch, so adding a PWProperty constant fails compilation until a
        // branch is added here and in generateItemUrl.
        return when (property) {
            PWProperty.Shopping -> Uri.Builder().scheme("https")
                .authority("tw.search.buy.yahoo.com")
                .path("/search/shopping/product")
                .appendQueryParameter("utm_source", "shoppingapp")
                .appendQueryParameter("utm_medium", "srpbackfill")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            // Sas yields exactly the same URL as Shopping, down to the shoppingapp utm_source.
            PWProperty.Sas -> Uri.Builder().scheme("https")
                .authority("tw.search.buy.yahoo.com")
                .path("/search/shopping/product")
                .appendQueryParameter("utm_source", "shoppingapp")
                .appendQueryParameter("utm_medium", "srpbackfill")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            PWProperty.Store -> Uri.Builder().scheme("https")
                .authority("tw.search.mall.yahoo.com")
                .path("/search/mall/product")
                .appendQueryParameter("utm_source", "storeapp")
                .appendQueryParameter("utm_medium", "srpbackfill")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            PWProperty.TwAuction -> Uri.Builder().scheme("https")
                .authority("tw.bid.yahoo.com")
                .path("/search/auction/product")
                .appendQueryParameter("utm_source", "auctionapp")
                .appendQueryParameter("utm_medium", "srpbackfill")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            // The keyword is sent twice, under kw and p; e.g. keyword "tv" gives the query
            // kw=tv&p=tv.
            PWProperty.HkAuction -> Uri.Builder().scheme("https")
                .authority("hk.auctions.yahoo.com")
                .path("/search/")
                .appendQueryParameter("kw", keyword)
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            // The Hong Kong shop and deals branches carry no utm parameters, only the keyword as
            // p.
            PWProperty.HkShopping -> Uri.Builder().scheme("https")
                .authority("hk.shop.yahoo.com")
                .path("/search/product")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
            PWProperty.HkDeals -> Uri.Builder().scheme("https")
                .authority("hk.deals.yahoo.com")
                .path("/search/product")
                .appendQueryParameter("p", keyword)
                .build()
                .toString()
        }
    }

    /**
     * generate target URL for item page
     * @param property PWProperty enum
     * @param productId id of the product
     * @return URL of item page
     */
    @JvmStatic
    fun generateItemUrl(property: PWProperty, productId: String): String? {
        // Shopping and Sas share one branch that puts the id in a gdid query parameter; every
        // other property appends the id as a path segment.
        return when (property) {
            PWProperty.Shopping, PWProperty.Sas -> Uri.Builder().scheme("https")
                .authority("tw.buy.yahoo.com")
                .path("/gdsale/gdsale.asp")
                .appendQueryParameter("gdid", productId)
                .build()
                .toString()
            // appendEncodedPath adds productId without encoding it, so "123" gives /item/123, but
            // an id containing a slash becomes several path segments.
            PWProperty.Store -> Uri.Builder().scheme("https")
                .authority("tw.mall.yahoo.com")
                .path("/item")
                .appendEncodedPath(productId)
                .build()
                .toString()
            PWProperty.TwAuction -> Uri.Builder().scheme("https")
                .authority("tw.bid.yahoo.com")
                .path("/item")
                .appendEncodedPath(productId)
                .build()
                .toString()
            PWProperty.HkAuction -> Uri.Builder().scheme("https")
                .authority("hk.auctions.yahoo.com")
                .path("/item")
                .appendEncodedPath(productId)
                .build()
                .toString()
            PWProperty.HkShopping -> Uri.Builder().scheme("https")
                .authority("hk.shop.yahoo.com")
                .path("/product")
                .appendEncodedPath(productId)
                .build()
                .toString()
            PWProperty.HkDeals -> Uri.Builder().scheme("https")
                .authority("hk.deals.yahoo.com")
                .path("/hong-kong/offer")
                .appendEncodedPath(productId)
                .build()
                .toString()
        }
    }

    /**
     * generate target URL for promotion page
     * @param property PWProperty enum
     * @param merchantId id for merchant of type store
     * @param promotionId id for promotion
     * @return URL of promotion page or null if the property is not supported
     */
    @JvmStatic
    fun generatePromotionUrl(property: PWProperty, merchantId: String?, promotionId: String): String? {
        // Shopping and Sas again share one URL, keyed by actid, and merchantId is ignored for
        // them.
        return if (property == PWProperty.Shopping || property == PWProperty.Sas) {
            Uri.Builder().scheme("https")
                .authority("tw.buy.yahoo.com")
                .path("/activity/onsale")
                .appendQueryParameter("actid", promotionId)
                .build()
                .toString()
        } else if (property == PWProperty.Store) {
            // TextUtils.isEmpty is true for both null and zero-length text, so in either case
            // Store falls back to the activity URL with the promotion id as p.
            if (!TextUtils.isEmpty(merchantId)) {
                // Gives /store/<merchantId>/amountPromo?promotion_id=<promotionId>. merchantId is
                // known to be non-empty here, and toString only turns the nullable type into a
                // String.
                Uri.Builder().scheme("https")
                    .authority("tw.mall.yahoo.com")
                    .path("/store")
                    .appendEncodedPath(merchantId.toString())
                    .appendPath("amountPromo")
                    .appendQueryParameter("promotion_id", promotionId)
                    .build()
                    .toString()
            } else {
                Uri.Builder().scheme("https")
                    .authority("tw.mall.yahoo.com")
                    .path("/activity")
                    .appendQueryParameter("p", promotionId)
                    .build()
                    .toString()
            }
        } else {
            // TwAuction, HkAuction, HkShopping and HkDeals have no promotion page.
            null
        }
    }

    // available list of properties
    enum class PWProperty {
        /**
         * Each constant must be covered by the when expressions in generateSRPUrl and
         * generateItemUrl.
         */
        Shopping,
        Sas,
        Store,
        TwAuction,
        HkAuction,
        HkShopping,
        HkDeals
    }
}
