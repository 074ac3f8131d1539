package com.yahoo.mobile.client.android.monocle.model.uther

/**
 * 運送資訊
 *
 */

public data class UtherShippingInfo(
        var name: String? = null,
        var fee: UtherShippingInfoFee? = null,
        var feeType: String? = null
)
