/*
 * Parcelable wrapper for a list of theme sets, written as a typed list and rebuilt through each
 * theme set's CREATOR.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCSmartCollection(val themeSets: List<MNCSmartCollectionThemeSet>) : Parcelable {
    /**
     * A null list read from the parcel becomes an empty list, so themeSets is never null after
     * reading.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(MNCSmartCollectionThemeSet.CREATOR) ?: emptyList()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(themeSets)
    }

    companion object CREATOR : Parcelable.Creator<MNCSmartCollection> {
        override fun createFromParcel(parcel: Parcel): MNCSmartCollection {
            return MNCSmartCollection(parcel)
        }

        override fun newArray(size: Int): Array<MNCSmartCollection?> {
            return arrayOfNulls(size)
        }
    }
}
