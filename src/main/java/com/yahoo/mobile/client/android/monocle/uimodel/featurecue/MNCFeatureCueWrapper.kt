/*
 * Holds a feature cue's custom cue object, title, description and highlight radius, and carries
 * them through an Android Parcel. The parcel constructor reads the fields back in the same order
 * that writeToParcel writes them. CREATOR rebuilds instances from a parcel by calling that
 * constructor.
 */
package com.yahoo.mobile.client.android.monocle.uimodel.featurecue

import android.os.Parcel
import android.os.Parcelable

data class MNCFeatureCueWrapper(
    var customFeatureCue: MNCCustomFeatureCue? = null,
    var title: String? = null,
    var description: String? = null,
    var highlightRadius: Int = 0
) : Parcelable {

    /**
     * Reads must match the write order exactly, or values land in the wrong fields. The cue
     * becomes null if the serializable read back is not an MNCCustomFeatureCue.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as? MNCCustomFeatureCue,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeSerializable(customFeatureCue)
            writeString(title)
            writeString(description)
            writeInt(highlightRadius)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MNCFeatureCueWrapper> {
        override fun createFromParcel(parcel: Parcel) = MNCFeatureCueWrapper(parcel)

        override fun newArray(size: Int): Array<MNCFeatureCueWrapper?> = arrayOfNulls(size)
    }
}
