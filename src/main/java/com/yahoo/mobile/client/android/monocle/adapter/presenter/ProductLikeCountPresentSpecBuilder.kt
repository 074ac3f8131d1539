/*
 * Decides whether a product card shows a like count. Auction and HkAuction hand off to
 * AuctionSpecBuilder, which copies the product's likeCount. Every other property gets an empty
 * spec, which means no count is shown.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * like count spec builder
 */
internal class ProductLikeCountPresentSpecBuilder(private val property: MNCAppProperty) {

    fun build(conditionData: MNCSearchConditionData, product: MNCProduct): ProductLikeCountPresentSpec {
        return when (property) {
            MNCAppProperty.Auction, MNCAppProperty.HkAuction -> {
                AuctionSpecBuilder(conditionData, product).build()
            }
            else -> ProductLikeCountPresentSpec()
        }
    }

    class AuctionSpecBuilder(
        private val conditionData: MNCSearchConditionData,
        private val product: MNCProduct
    ) {
        fun build(): ProductLikeCountPresentSpec {
            val isNotNddRequest = conditionData.nddGroupId.isNullOrEmpty()
            val isDupItem = product.isDuplicateItem
            // Only a duplicate item outside an nddGroupId request loses its count. For example, a
            // null nddGroupId with isDuplicateItem true gives an empty spec, while any non-empty
            // nddGroupId keeps the count even for duplicates.
            return if (isNotNddRequest && isDupItem) {
                ProductLikeCountPresentSpec()
            } else {
                ProductLikeCountPresentSpec(product.likeCount)
            }
        }
    }
}
