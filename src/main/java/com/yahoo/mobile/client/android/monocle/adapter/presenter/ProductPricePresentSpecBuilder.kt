/*
 * Turns a product's price fields into a ProductPricePresentSpec by picking a nested builder for
 * the MNCAppProperty. Each builder reads the prices it needs when constructed. Its build() then
 * decides which prices to show, whether to add the promotion hint, and whether to strike the
 * second price. The when has no else branch, so it must cover every property, and Store and Yahoo
 * share one rule set. All formatting goes through StringUtils.getPrice.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.util.StringUtils

class ProductPricePresentSpecBuilder(private val property: MNCAppProperty) {
    /**
     * A new builder instance is made per call, so nothing carries over between products.
     */
    fun build(product: MNCProduct): ProductPricePresentSpec {
        return when (property) {
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            MNCAppProperty.Store,
            MNCAppProperty.Yahoo -> StoreSpecBuilder(product).build()
            MNCAppProperty.Auction -> AuctionSpecBuilder(product).build()
            MNCAppProperty.HkAuction -> HkAuctionSpecBuilder(product).build()
            MNCAppProperty.HkShopping -> HkShoppingSpecBuilder(product).build()
        }
    }

    /**
     * Store and Yahoo rules compare list, current and promotion prices. A promotion price of zero
     * or less counts as no promotion.
     */
    class StoreSpecBuilder(product: MNCProduct) {
        private val currentPrice = product.currentPrice
        /**
         * Converted to Double so it can be compared directly with currentPrice, including the
         * equality check below.
         */
        private val promotionPrice = product.promotionPrice.toDouble()
        private val listPrice = product.listPrice

        fun build(): ProductPricePresentSpec {
            // This check comes first, so it overrides every other rule. For example, list
            // 1,200,000, current 900,000 and promotion 0 show only 900,000, with nothing struck.
            return if (listPrice >= 1_000_000) {
                // List price of 1,000,000 or more: no strike price
                if (promotionPrice > 0) {
                    // A positive promotion price still gets the hint here, but there is no second
                    // price.
                    ProductPricePresentSpec(
                        price1 = StringUtils.getPrice(promotionPrice),
                        priceHint = string(R.string.ymnc_item_price_hint),
                        price2 = null,
                        strikePrice2 = false
                    )
                } else {
                    ProductPricePresentSpec(
                        price1 = StringUtils.getPrice(currentPrice),
                        priceHint = null,
                        price2 = null,
                        strikePrice2 = false
                    )
                }
            } else if (promotionPrice > 0 && promotionPrice == currentPrice) {
                // Promotional price equals current price: show promotional price only
                ProductPricePresentSpec(
                    price1 = StringUtils.getPrice(promotionPrice),
                    priceHint = null,
                    price2 = null,
                    strikePrice2 = false
                )
            } else {
                // Example: list 1,000, current 800, promotion 0 gives 800 with 1,000 struck. With
                // promotion 750 instead, it gives 750 with the hint and 800 unstruck.
                if (currentPrice < listPrice) {
                    if (promotionPrice > 0) {
                        // Promotional price with hint, current price as second price
                        ProductPricePresentSpec(
                            price1 = StringUtils.getPrice(promotionPrice),
                            priceHint = string(R.string.ymnc_item_price_hint),
                            price2 = StringUtils.getPrice(currentPrice),
                            strikePrice2 = false
                        )
                    } else {
                        // Current price, struck-through list price
                        ProductPricePresentSpec(
                            price1 = StringUtils.getPrice(currentPrice),
                            priceHint = null,
                            price2 = StringUtils.getPrice(listPrice),
                            strikePrice2 = true
                        )
                    }
                } else {
                    // Reached when current is at or above list price. For example, list 500,
                    // current 500 and promotion 450 show 450 with the hint and 500 unstruck.
                    if (promotionPrice > 0) {
                        // Promotional price with hint, list price as second price
                        ProductPricePresentSpec(
                            price1 = StringUtils.getPrice(promotionPrice),
                            priceHint = string(R.string.ymnc_item_price_hint),
                            price2 = StringUtils.getPrice(listPrice),
                            strikePrice2 = false
                        )
                    } else {
                        // No promotion: current price only
                        ProductPricePresentSpec(
                            price1 = StringUtils.getPrice(currentPrice),
                            priceHint = null,
                            price2 = null,
                            strikePrice2 = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Sas reads only the first promotion. With no promotions, or a null price, promotionPrice
     * falls back to 0.0 and the product counts as undiscounted.
     */
    class SasSpecBuilder(product: MNCProduct) {
        private val promotionPrice = product.promotions.getOrNull(0)?.price?.toDouble() ?: 0.0
        private val currentPrice = product.currentPrice
        private val hasDiscount = promotionPrice > 0
        /**
         * Looked up only when there is a discount, so it is null whenever hasDiscount is false.
         */
        private val activityType = if (hasDiscount) product.promotions.getOrNull(0)?.activityRules?.type else null
        fun build(): ProductPricePresentSpec {
            if (!hasDiscount) {
                return ProductPricePresentSpec(
                    price1 = StringUtils.getPrice(currentPrice),
                    priceHint = null,
                    price2 = null,
                    strikePrice2 = false
                )
            } else {
                // A promotion price below current becomes the main price with current struck. For
                // example, promotion 80 and current 100 give 80 with 100 struck.
                return if (promotionPrice < currentPrice) {
                    ProductPricePresentSpec(
                        price1 = StringUtils.getPrice(promotionPrice),
                        priceHint = null,
                        price2 = StringUtils.getPrice(currentPrice),
                        strikePrice2 = true
                    )
                } else {
                    // When the promotion price is not below current, activity types 0 and 1 still
                    // show the promotion price, and any other or null type shows current. For
                    // example, promotion 120, current 100 and type 1 show 120; with type 2 they
                    // show 100.
                    val displayPrice = when (activityType) {
                        0, 1 -> promotionPrice
                        else -> currentPrice
                    }
                    ProductPricePresentSpec(
                        price1 = StringUtils.getPrice(displayPrice),
                        priceHint = null,
                        price2 = null,
                        strikePrice2 = false
                    )
                }
            }
        }
    }

    /**
     * Auction and HkAuction builders both show only the current price, with no hint and no second
     * price.
     */
    class AuctionSpecBuilder(product: MNCProduct) {
        private val currentPrice: Double = product.currentPrice
        fun build(): ProductPricePresentSpec {
            return ProductPricePresentSpec(
                price1 = StringUtils.getPrice(currentPrice),
                priceHint = null,
                price2 = null,
                strikePrice2 = false
            )
        }
    }

    class HkAuctionSpecBuilder(product: MNCProduct) {
        private val currentPrice: Double = product.currentPrice
        fun build(): ProductPricePresentSpec {
            return ProductPricePresentSpec(
                price1 = StringUtils.getPrice(currentPrice),
                priceHint = null,
                price2 = null,
                strikePrice2 = false
            )
        }
    }

    /**
     * HkShopping never uses the hint or the strike, and only decides whether a second price
     * appears.
     */
    class HkShoppingSpecBuilder(product: MNCProduct) {
        private val currentPrice: Double = product.currentPrice
        private val buyPrice: Double = product.buyPrice
        private val discountPercent: Int = product.discountPercent

        fun build(): ProductPricePresentSpec {
            // The buy price appears as a plain second price only when both buyPrice and
            // discountPercent are non-zero. For example, buyPrice 300 with discountPercent 0 shows
            // only the current price.
            return if (buyPrice != 0.0 && discountPercent != 0) {
                ProductPricePresentSpec(
                    price1 = StringUtils.getPrice(currentPrice),
                    priceHint = null,
                    price2 = StringUtils.getPrice(buyPrice),
                    strikePrice2 = false
                )
            } else {
                ProductPricePresentSpec(
                    price1 = StringUtils.getPrice(currentPrice),
                    priceHint = null,
                    price2 = null,
                    strikePrice2 = false
                )
            }
        }
    }
}
