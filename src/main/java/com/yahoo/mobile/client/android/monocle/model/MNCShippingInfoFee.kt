/*
 * Parcelable fee with a nullable amount and condition, plus a builder that fills a fresh instance.
 * writeValue and readValue are used so a null survives the round trip, which a plain int write
 * could not express.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCShippingInfoFee(
        var amount: Int? = null,
        var condition: Int? = null
) : Parcelable {
    /**
     * Values come back in write order, amount then condition; as? Int turns any non-Int value into
     * null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(amount)
        parcel.writeValue(condition)
    }

    class Builder {
        /**
         * build returns this same object, so later setter calls still mutate what was already
         * built.
         */
        private val fee: MNCShippingInfoFee = MNCShippingInfoFee()

        fun build() = fee

        fun setAmount(amount: Int) = apply { fee.amount = amount }

        fun setCondition(condition: Int) = apply { fee.condition = condition }
    }

    companion object CREATOR : Parcelable.Creator<MNCShippingInfoFee> {
        override fun createFromParcel(parcel: Parcel): MNCShippingInfoFee {
            return MNCShippingInfoFee(parcel)
        }

        override fun newArray(size: Int): Array<MNCShippingInfoFee?> {
            return arrayOfNulls(size)
        }
    }
}
