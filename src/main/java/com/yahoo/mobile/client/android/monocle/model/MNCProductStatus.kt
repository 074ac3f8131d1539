package com.yahoo.mobile.client.android.monocle.model

/**
 * Sale state of a product; [value] is what MNCProduct.status holds.
 */
enum class MNCProductStatus(val value: String) {
    Online("ONLINE"),
    OnlineNoStock("ONLINE_NO_STOCK"),
    OnlineNoSell("ONLINE_NO_SELL"),
    Discontinued("DISCONTINUED")
}
