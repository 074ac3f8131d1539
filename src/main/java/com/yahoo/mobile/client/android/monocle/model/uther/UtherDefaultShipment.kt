/*
 * Holds a default shipment; Gson reads its name from the ec_shipment key.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherDefaultShipment(
    @SerializedName("ec_shipment")
    val name: String? = null,
    val count: Int = 0
)
