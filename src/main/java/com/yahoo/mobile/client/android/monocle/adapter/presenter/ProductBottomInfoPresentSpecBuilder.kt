/*
 * Chooses, for each app property, which bottom-row slots of a search result item hold which view
 * id and which of those views are shown, and returns the choice as an immutable
 * ProductBottomInfoPresentSpec. build dispatches on the property given at construction to one
 * inner builder. Each builder reads the product and, in some cases, the search conditions. An
 * unmatched property, or a case where a builder decides nothing applies, yields the default spec,
 * with every slot View.NO_ID and every flag false.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class ProductBottomInfoPresentSpecBuilder(private val property : MNCAppProperty) {

    private val likeCountId = R.id.ymnc_srp_item_like_count
    private val ratingStarsId = R.id.ymnc_srp_item_rating_stars
    private val ratingCountId = R.id.ymnc_srp_item_rating_count
    private val infoTxtId = R.id.ymnc_srp_item_info_txt
    private val productSourceId = R.id.ymnc_srp_item_product_source

    /**
     * Each call creates a fresh inner builder, so no builder state carries over from one item to
     * the next.
     */
    fun build(conditionData: MNCSearchConditionData, product : MNCProduct) : ProductBottomInfoPresentSpec =
        when(property){
            MNCAppProperty.Auction, MNCAppProperty.HkAuction ->
                AuctionSpecBuilder(conditionData, product).build()
            MNCAppProperty.Store ->
                StoreSpecBuilder(product).build()
            MNCAppProperty.HkShopping ->
                HkShoppingSpecBuilder(product).build()
            MNCAppProperty.Sas ->
                SasSpecBuilder(conditionData, product).build()
            else -> ProductBottomInfoPresentSpec()
        }

    inner class AuctionSpecBuilder(private val conditionData: MNCSearchConditionData, private val product: MNCProduct) {
        fun build(): ProductBottomInfoPresentSpec =
            if ((conditionData.nddGroupId?.isEmpty() != false) && product.isDuplicateItem) {
                ProductBottomInfoPresentSpec()
            } else {
                ProductBottomInfoPresentSpec(
                    bottomRightInfo = likeCountId,
                    showLikeCount = true
                )
            }
    }

    inner class StoreSpecBuilder(private val product : MNCProduct) {
        fun build() : ProductBottomInfoPresentSpec =
            if (!(product.midasRating > 0f)) {
                ProductBottomInfoPresentSpec()
            }else{
                // Example: a rating of 4.5 with a count of 0 shows only the stars on the left,
                // while a count of 12 also puts the count in the center slot.
                if(product.midasRatingCount > 0 ){
                    ProductBottomInfoPresentSpec(
                        bottomCenterInfo = ratingCountId,
                        bottomLeftInfo = ratingStarsId,
                        showRatingCount = true,
                        showRatingStars = true
                    )
                }else{
                    ProductBottomInfoPresentSpec(
                        bottomLeftInfo = ratingStarsId,
                        showRatingStars = true
                    )
                }
            }
    }

    inner class HkShoppingSpecBuilder(private val product : MNCProduct){
        fun build() =
            if (!product.isHideSoldQuantity()) {
                ProductBottomInfoPresentSpec(
                    bottomLeftInfo = infoTxtId,
                    showSoldQuantity = true
                )
            } else {
                ProductBottomInfoPresentSpec()
            }
    }

    inner class SasSpecBuilder(private val conditionData: MNCSearchConditionData, private val product: MNCProduct){
        fun build() : ProductBottomInfoPresentSpec =
            if(product.isSas()) {
                // A Sas product shows its source only when the search is not in a store or seller.
                if (!conditionData.isInStoreOrSeller) {
                    ProductBottomInfoPresentSpec(
                        bottomLeftInfo = productSourceId,
                        showProductSource = true
                    )
                } else {
                    ProductBottomInfoPresentSpec()
                }
            }else{
                ProductBottomInfoPresentSpec()
            }
    }

}
