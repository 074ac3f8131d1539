/*
 * Holds the optional bid or buy count text; null means the label is hidden.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

internal data class ProductBidCountPresentSpec internal constructor(val text: String? = null)
