package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable

/**
 * An in-feed "intent" card the app places at [position] of the search result: a product image,
 * a description image, and the id it is tracked under.
 */
data class MNCIntentNativeAds(
        val position: Int,
        val productImageUrl: String? = null,
        val descImageUrl: String? = null,
        val i13nTargetId: String = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString().orEmpty()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(productImageUrl)
        parcel.writeString(descImageUrl)
        parcel.writeString(i13nTargetId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCIntentNativeAds> = object : Parcelable.Creator<MNCIntentNativeAds> {
            override fun createFromParcel(parcel: Parcel): MNCIntentNativeAds = MNCIntentNativeAds(parcel)

            override fun newArray(size: Int): Array<MNCIntentNativeAds?> = arrayOfNulls(size)
        }
    }
}
