/*
 * A named product tag with image strings and a count, passed between components as a Parcelable.
 * Its parcel constructor reads in the same order writeToParcel writes: images, name, count.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A named product tag with its images and a count
 */
data class MNCProductTag(
        val images: List<String>,
        val name: String,
        val count: Int
) : Parcelable {
    /**
     * A null image list becomes empty and a null name becomes an empty string, so the fields stay
     * non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList() ?: emptyList(),
            parcel.readString() ?: "",
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(images)
        parcel.writeString(name)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field Android requires.
     */
    companion object CREATOR : Parcelable.Creator<MNCProductTag> {
        override fun createFromParcel(parcel: Parcel): MNCProductTag {
            return MNCProductTag(parcel)
        }

        override fun newArray(size: Int): Array<MNCProductTag?> {
            return arrayOfNulls(size)
        }
    }
}
