/*
 * Wraps a list of keyword strings for passing through a Parcel: writeToParcel writes it as a
 * string list and the Parcel constructor reads it back, turning a null list into an empty one.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCKeywordSuggestion constructor(val keywords: List<String>) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.createStringArrayList() ?: emptyList())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(keywords)
    }

    companion object CREATOR : Parcelable.Creator<MNCKeywordSuggestion> {
        override fun createFromParcel(parcel: Parcel) =
                MNCKeywordSuggestion(parcel)

        override fun newArray(size: Int): Array<MNCKeywordSuggestion?> = arrayOfNulls(size)
    }
}
