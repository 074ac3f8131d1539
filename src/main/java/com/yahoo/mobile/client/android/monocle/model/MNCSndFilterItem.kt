/*
 * Makes a name with an optional count parcelable, so it can be written to and rebuilt from an
 * Android Parcel with a null count kept as null.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCSndFilterItem(val name: String, val count: Int? = null) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null name becomes an empty
     * string, and a non-Int count becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // writeValue records the value's type, so a null count reads back as null rather than
        // zero.
        parcel.writeValue(count)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MNCSndFilterItem> {
        override fun createFromParcel(parcel: Parcel): MNCSndFilterItem {
            return MNCSndFilterItem(parcel)
        }

        override fun newArray(size: Int): Array<MNCSndFilterItem?> {
            return arrayOfNulls(size)
        }
    }
}
