/*
 * Holds optional listing extras (seller, location, a numeric type, bid count and shipping fee) as
 * a Parcelable data class whose defaults are null or zero. It is created directly, through
 * buildExtra and its Builder, or from a Parcel via CREATOR and the secondary constructor. That
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCExtra(
        val seller: MNCSeller? = null,
        val location: String? = null,
        val type: Int = 0,
        val bidCount: Int = 0,
        val shippingFee: Float = 0f
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCExtra> {
            override fun createFromParcel(parcel: Parcel) = MNCExtra(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MNCExtra>(size)
        }

        fun buildExtra(init: Builder.() -> Unit) = Builder().apply(init).build()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable writes a null marker for a null seller, and readParcelable then returns
        // null, so an absent seller round-trips.
        parcel.writeParcelable(seller, flags)
        parcel.writeString(location)
        parcel.writeInt(type)
        parcel.writeInt(bidCount)
        parcel.writeFloat(shippingFee)
    }

    override fun describeContents() = 0

    /**
     * Passes MNCSeller's class loader so the nested Parcelable can be instantiated when
     * unparceling.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<MNCSeller>(MNCSeller::class.java.classLoader),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readFloat()
    )

    class Builder {
        private var seller: MNCSeller? = null
        private var location: String? = null
        private var type: Int = 0
        private var bidCount: Int = 0
        private var shippingFree: Float = 0f

        fun build() = MNCExtra(seller, location, type, bidCount, shippingFree)

        fun setBidCount(bidCount: Int) = this.apply {
            this.bidCount = bidCount
        }

        fun setLocation(location: String?) = this.apply {
            this.location = location
        }

        fun setSeller(seller: MNCSeller?) = this.apply {
            this.seller = seller
        }

        fun setShippingFee(shippingFee: Float) = this.apply {
            this.shippingFree = shippingFee
        }

        fun setType(type: Int) = this.apply {
            this.type = type
        }
    }
}
