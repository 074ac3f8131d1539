/*
 * Only the Auction property produces count text; every other property gets an empty spec, which
 * hides the label.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

internal class ProductBidCountPresentSpecBuilder(private val property: MNCAppProperty) {
    fun build(product: MNCProduct): ProductBidCountPresentSpec = when (property) {
        MNCAppProperty.Auction -> AuctionSpecBuilder(product).build()
        else -> ProductBidCountPresentSpec()
    }

    class AuctionSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductBidCountPresentSpec = when {
            // Bidding items show the bid count and other items the buy count, each only when above
            // zero. For example, an item that is not a bid with buyCount 3 gets the buy-count
            // string formatted with 3, and its bidCount is ignored.
            product.isBid() && product.bidCount > 0 -> ProductBidCountPresentSpec(text = string(R.string.ymnc_bid_count, product.bidCount))
            !product.isBid() && product.buyCount > 0 -> ProductBidCountPresentSpec(text = string(R.string.ymnc_buy_count, product.buyCount))
            else -> ProductBidCountPresentSpec()
        }
    }
}
