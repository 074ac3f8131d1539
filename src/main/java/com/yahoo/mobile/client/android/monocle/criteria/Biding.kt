package com.yahoo.mobile.client.android.monocle.criteria

/**
 * Auction bidding formats a search can be limited to.
 */
enum class Biding(override val value: String) : StringValue {
    BuyNow("buynow"),
    BidOne("bidone"),
    BidRsrv("bidrsrv");

    override fun toString(): String = value
}
