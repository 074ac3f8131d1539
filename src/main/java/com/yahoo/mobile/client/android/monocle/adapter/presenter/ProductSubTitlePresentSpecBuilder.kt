/*
 * Builds the subtitle spec for a product card, with a strategy chosen by the app property.
 * Auction-like properties and Store each read the seller from product.extra. They return an empty
 * spec when the search is already scoped to a store or seller page, or when no seller is present.
 * Yahoo uses CrossPropertySpecBuilder, which picks the seller's store name or the product's short
 * description based on the product's own type. Sas always gets an empty spec, so the subtitle is
 * hidden.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Auction
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.HkAuction
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.HkShopping
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Sas
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Store
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Yahoo
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.getDisplayRatingAvg
import com.yahoo.mobile.client.android.monocle.model.isAuction
import com.yahoo.mobile.client.android.monocle.model.isStore
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Each nested builder is created fresh for a single product, and none of them keeps any state
 * across calls.
 */
class ProductSubTitlePresentSpecBuilder(private val property: MNCAppProperty) {
    fun build(conditionData: MNCSearchConditionData, product: MNCProduct): ProductSubTitlePresentSpec {
        return when (property) {
            // HkShopping shares the auction rule, so the rating it shows is the seller's
            // ratingCount and not an average.
            Auction, HkAuction, HkShopping -> AuctionSpecBuilder(conditionData, product).build()
            Sas -> ProductSubTitlePresentSpec()
            Store -> StoreSpecBuilder(conditionData, product).build()
            Yahoo -> CrossPropertySpecBuilder(product).build()
        }
    }

    /**
     * Picks the merchant text for the Yahoo property and never sets storeRating, so the rating
     * view always stays hidden.
     */
    class CrossPropertySpecBuilder(private val product: MNCProduct) {
        fun build(): ProductSubTitlePresentSpec {
            val sellerInfo: MNCSeller? = product.extra?.seller
            // Auction and store products show the seller's store name, while any other product
            // shows its shortDesc. Because orEmpty is applied, merchantName is never null here,
            // and the subtitle stays visible even when that text is empty.
            val storeName = if (product.isAuction() || product.isStore()) {
                sellerInfo?.storeName.orEmpty()
            } else {
                product.shortDesc.orEmpty()
            }
            val spec = ProductSubTitlePresentSpec(
                    merchantName = storeName
            )
            return spec
        }
    }

    /**
     * When a seller exists, a null storeName yields a null merchantName, so the presenter hides
     * the subtitle.
     */
    class AuctionSpecBuilder(private val conditionData: MNCSearchConditionData, private val product: MNCProduct) {
        fun build(): ProductSubTitlePresentSpec {
            return if (conditionData.isInStoreOrSeller) {
                // When at store or seller page, hide merchant name and rating context
                ProductSubTitlePresentSpec()
            } else {
                product
                        .extra
                        ?.seller
                        ?.let {
                            // The rating text is the count rendered as a string, so a ratingCount
                            // of 35 becomes "35".
                            ProductSubTitlePresentSpec(merchantName = it.storeName, storeRating = it.ratingCount.toString())
                        }
                        ?: ProductSubTitlePresentSpec()
            }
        }
    }

    /**
     * Same shape as AuctionSpecBuilder, but the rating comes from getDisplayRatingAvg instead of
     * the count.
     */
    class StoreSpecBuilder(private val conditionData: MNCSearchConditionData, private val product: MNCProduct) {
        fun build(): ProductSubTitlePresentSpec {
            return if (conditionData.isInStoreOrSeller) {
                // When at store or seller page, hide merchant name and rating context
                ProductSubTitlePresentSpec()
            } else {
                product.extra?.seller
                        ?.let {
                            ProductSubTitlePresentSpec(merchantName = it.storeName, storeRating = it.getDisplayRatingAvg())
                        }
                        ?: ProductSubTitlePresentSpec()
            }
        }
    }
}
