/*
 * Optional display values for a coupon card; null colors are skipped when binding.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions

data class CouponDdPresentPresenterSpec(
    val images: List<MNCImageDimensions>? = null,
    val description: String? = null,
    val textColor: Int? = null,
    val cardBgColor: Int? = null
)
