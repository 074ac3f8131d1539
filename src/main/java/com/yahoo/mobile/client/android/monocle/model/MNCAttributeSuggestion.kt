/*
 * Wraps a list of suggested attribute filters so that it can cross a Parcel as a typed list of
 * MNCUiFilter.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

class MNCAttributeSuggestion(
        val attributes: List<MNCUiFilter>,
) : Parcelable {

    /**
     * A list read back as null becomes an empty list, so attributes is never null after
     * unparceling.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MNCUiFilter.CREATOR) ?: ArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(attributes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MNCAttributeSuggestion> {
        override fun createFromParcel(parcel: Parcel): MNCAttributeSuggestion = MNCAttributeSuggestion(parcel)

        override fun newArray(size: Int): Array<MNCAttributeSuggestion?> = arrayOfNulls(size)
    }
}
