/*
 * Turns a product count into the localized search product-number string; the Int is widened to
 * Double before the comma formatting helper receives it.
 */
@file:JvmName("MerchantPresenterKt")

package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.util.StringUtils

internal fun formatProductCount(productCount: Int): String {
    return string(R.string.ymnc_search_product_number, StringUtils.getNumberStringWithComma(productCount.toDouble()))
}
