/*
 * Carries the tags, theme and an optional keyword as a Parcelable, so the value can travel in a
 * Bundle or Intent. The parcel constructor reads the three strings back in the order writeToParcel
 * writes them.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCSmartCollectionPageData(
        val tags: String,
        val theme: String,
        val keyword: String?): Parcelable {

    /**
     * A null tags or theme string is read back as empty, while keyword stays nullable.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tags)
        parcel.writeString(theme)
        parcel.writeString(keyword)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MNCSmartCollectionPageData> {
        override fun createFromParcel(parcel: Parcel): MNCSmartCollectionPageData {
            return MNCSmartCollectionPageData(parcel)
        }

        override fun newArray(size: Int): Array<MNCSmartCollectionPageData?> {
            return arrayOfNulls(size)
        }
    }
}
