/*
 * Holds a shipping fee amount and condition, both nullable integers.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

public data class UtherShippingInfoFee(
        var amount: Int? = null,
        var condition: Int? = null
)
