/*
 * Parcelable shipping entry holding a name, an optional nested fee and a fee type, with a builder
 * that fills a fresh instance. Writing and reading follow the same field order: name, fee, then
 * feeType.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCShippingInfo(
        var name: String? = null,
        var fee: MNCShippingInfoFee? = null,
        var feeType: String? = null
) : Parcelable {
    /**
     * Reads must match the order writeToParcel writes; swapping either side shifts every later
     * field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable<MNCShippingInfoFee>(MNCShippingInfoFee::class.java.classLoader),
            parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(fee, flags)
        parcel.writeString(feeType)
    }

    class Builder() {
        /**
         * build hands back this same instance, so setter calls made after build still change the
         * built object.
         */
        private val shippingInfo: MNCShippingInfo = MNCShippingInfo()

        fun build() = shippingInfo

        fun setName(name: String) = apply { shippingInfo.name = name }

        fun setFee(fee: MNCShippingInfoFee) = apply { shippingInfo.fee = fee }

        fun setFeeType(feeType: String) = apply { shippingInfo.feeType = feeType }
    }

    /**
     * Named CREATOR because the Parcelable framework looks for a static field with that name.
     */
    companion object CREATOR : Parcelable.Creator<MNCShippingInfo> {
        override fun createFromParcel(parcel: Parcel): MNCShippingInfo = MNCShippingInfo(parcel)

        override fun newArray(size: Int): Array<MNCShippingInfo?> = arrayOfNulls(size)
    }
}
