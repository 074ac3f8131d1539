/*
 * Holds a user's cookie and guid strings and moves them through a Parcel, written and read in that
 * order.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel
import android.os.Parcelable

data class MboxUserInfo(
    val cookie: String,
    val guid: String
) : Parcelable {
    /**
     * A null string read from the Parcel becomes an empty string, so both fields stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cookie)
        parcel.writeString(guid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MboxUserInfo> {
        override fun createFromParcel(parcel: Parcel) = MboxUserInfo(parcel)

        override fun newArray(size: Int): Array<MboxUserInfo?> = arrayOfNulls(size)
    }
}
