/*
 * Decides which basic tags a product gets, based on the active app property. The top-level build
 * hands off to one nested builder per property. Each builder reads flags, promotions and prices
 * from the product, and in some cases switches from MNCConfigManager, then returns an ordered list
 * whose order becomes the on-screen order. Optional tags are gathered with listOfNotNull, so
 * absent ones simply drop out.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.basicPromotionWithLowestPrice
import com.yahoo.mobile.client.android.monocle.model.firstCrossPromotion
import com.yahoo.mobile.client.android.monocle.model.firstCrossPromotionWithWeightZero
import com.yahoo.mobile.client.android.monocle.model.promotionType
import com.yahoo.mobile.client.android.monocle.model.hasCampaign
import com.yahoo.mobile.client.android.monocle.model.isFlashSale

internal class ProductTagSpecBuilder() {

    fun build(property: MNCAppProperty, itemTheme: MNCItemTheme, product: MNCProduct): List<TagSpec> {
        // This when is an expression with no else branch, so every MNCAppProperty value needs a
        // branch here.
        return when(property) {
            MNCAppProperty.Auction -> AuctionSpecBuilder(itemTheme, product).build()
            MNCAppProperty.HkAuction -> {
                // Currently, we don't render any spec
                listOf()
            }
            MNCAppProperty.HkShopping -> HKShoppingSpecBuilder(itemTheme, product).build()
            MNCAppProperty.Sas -> SasSpecBuilder(itemTheme, product).build()
            MNCAppProperty.Yahoo -> OneECSpecBuilder(itemTheme, product).build()
            MNCAppProperty.Store -> StoreSpecBuilder(itemTheme, product).build()
        }
    }

    /**
     * Gives up to four tags in a fixed order: activated event, then flash sale or promotion
     * activity, then campaign, then gift.
     */
    class SasSpecBuilder(private val itemTheme: MNCItemTheme, private val product: MNCProduct) {

        fun build(): List<TagSpec> {
            val promotionWithLowestPrice = product.basicPromotionWithLowestPrice

            // Only the first event that is both tagged and activated counts, and its tag text
            // becomes the label.
            val eventSpec : TagSpec? = product.events.firstOrNull {
                it.isEventTagging && it.isActivated
            }?.let {
                createEventTag(itemTheme, it.tag)
            }

            // Flash sale takes priority. Otherwise, the alternate activity tag appears for a
            // promotion type from 2 to 9 inclusive, or for a lowest-price basic promotion with a
            // positive promotion price.
            val activitySpec: TagSpec? = when {
                product.isFlashSale() -> {
                    createFlashSaleTag(itemTheme)
                }
                ((product.promotionType in IntRange(2, 9))
                    || (promotionWithLowestPrice != null && product.promotionPrice > 0f)) -> {
                    createAltActivityTag(itemTheme)
                }
                else -> null
            }

            val campaignSpec : TagSpec? = when {
                !product.hasCampaign() -> null
                else -> createCampaignTag(itemTheme)
            }

            val giftSpec : TagSpec? = when {
                !product.hasGift() -> null
                else -> createGiftTag(itemTheme)
            }

            return listOfNotNull(
                eventSpec,
                activitySpec,
                campaignSpec,
                giftSpec
            )
        }
    }

    /**
     * Gives at most one tag, the discount percent, and none when the percent is zero or below.
     */
    class HKShoppingSpecBuilder(private val itemTheme: MNCItemTheme, private val product: MNCProduct) {

        fun build(): List<TagSpec> {
            val discountSpec = when {
                product.discountPercent > 0 -> createDiscountPercentTag(itemTheme, product.discountPercent)
                else -> null
            }

            return listOfNotNull(
                discountSpec
            )
        }
    }

    class OneECSpecBuilder(private val itemTheme: MNCItemTheme, private val product: MNCProduct) {

        /**
         * Both flags are fixed when the builder is made. A campaign tag needs the global switch on
         * and at least one campaign on the product.
         */
        private val hasCampaign = MNCConfigManager.getInstance().isEnableCampaign && product.campaigns.isNotEmpty()
        private val hasPromotion = product.promotions.isNotEmpty()

        fun build(): List<TagSpec> {
            return listOfNotNull(
                getCampaignTag(),
                getBuyTag())
        }

        /**
         * Bid items always get the bid tag, even when promotions exist.
         */
        private fun getBuyTag(): TagSpec? {
            return when {
                product.isBid() -> createBidTag(itemTheme)
                hasPromotion -> createActivityTag(itemTheme)
                else -> null
            }
        }

        private fun getCampaignTag(): TagSpec? {
            return when {
                hasCampaign -> createCampaignTag(itemTheme)
                else -> null
            }
        }
    }

    class StoreSpecBuilder(private val itemTheme: MNCItemTheme, private val product: MNCProduct) {

        fun build(): List<TagSpec> {
            val tagSpecList = mutableListOf<TagSpec>()

            // A zero-weight cross promotion with a tag name wins over any other cross promotion.
            // At most one cross tag is added, then at most one price tag.
            val zeroWeightCrossPromotion = product.firstCrossPromotionWithWeightZero
            val crossPromotion = product.firstCrossPromotion
            val promotionWithLowestPrice = product.basicPromotionWithLowestPrice

            when {
                (zeroWeightCrossPromotion?.tagName != null) -> tagSpecList.add(
                    createCrossPromotionWeightZeroTag(itemTheme, zeroWeightCrossPromotion.tagName!!))
                (crossPromotion != null) -> tagSpecList.add(
                    createCrossStoreTag(itemTheme))
            }

            when {
                // A lowest-price basic promotion with a positive promotion price gives the
                // activity tag, but only for items that are not vouchers.
                promotionWithLowestPrice != null && !product.isVoucher && (product.promotionPrice > 0) ->
                    tagSpecList.add(createActivityTag(itemTheme))
                // Vouchers qualify only at 90% of list price or less; for example, 80 against 100
                // gives 0.8.
                product.isVoucher && product.currentPrice / product.listPrice <= 0.9 -> {
                    // Following that example, 0.8 becomes 80, which divides by 10, so 8 is passed;
                    // 85 would be passed unchanged.
                    val pricePercent: Int = (product.currentPrice / product.listPrice * 100).toInt()
                    tagSpecList.add(
                        createVoucherDiscountTag(itemTheme,
                            if (pricePercent % 10 == 0) pricePercent / 10 else pricePercent))
                }
            }

            return tagSpecList
        }
    }

    class AuctionSpecBuilder(private val itemTheme: MNCItemTheme, private val product: MNCProduct) {

        fun build(): List<TagSpec> {
            val tagSpecList = mutableListOf<TagSpec>()

            // The coupon tag appears ahead of the price tag only when the global coupon-code
            // switch is on and the product has a code.
            val couponCode = MNCConfigManager.getInstance().isEnableCouponCode

            if (couponCode && product.hasCouponCode()) {
                tagSpecList.add(createCouponTag(itemTheme))
            }

            // Exactly one of bid or buy is always added, so auction items show one or two tags.
            tagSpecList.add(when {
                product.isBid() -> createBidTag(itemTheme)
                else -> createBuyTag(itemTheme)
            })


            return tagSpecList
        }
    }

}
