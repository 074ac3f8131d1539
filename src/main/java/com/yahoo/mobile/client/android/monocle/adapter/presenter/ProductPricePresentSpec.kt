/*
 * Display text for a main price, optional hint and second price, plus a strike flag.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductPricePresentSpec(
    val price1: String,
    val priceHint: String? = null,
    val price2: String? = null,
    val strikePrice2: Boolean = false
)
