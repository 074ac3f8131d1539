/*
 * Pairs a string with the MNCSetOption that says how to apply it, so MNCExtraCriteria can keep
 * Merge entries inside its Bundle.
 */
package com.yahoo.mobile.client.android.monocle.criteria

import android.os.Parcel
import android.os.Parcelable

internal data class MNCFieldValue(
    val value: String,
    val option: MNCSetOption
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readSerializable() as MNCSetOption
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeSerializable(option)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MNCFieldValue> {
        override fun createFromParcel(parcel: Parcel): MNCFieldValue = MNCFieldValue(parcel)

        override fun newArray(size: Int): Array<MNCFieldValue?> = arrayOfNulls(size)
    }
}
