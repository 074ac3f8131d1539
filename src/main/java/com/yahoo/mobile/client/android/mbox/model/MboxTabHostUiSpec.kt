/*
 * Carries tab host UI options (only whether the tab bar shows) and stores them in a Parcel as a
 * single byte.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel
import android.os.Parcelable

data class MboxTabHostUiSpec(
    val showTabBar: Boolean = true
) : Parcelable {
    /**
     * Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showTabBar) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MboxTabHostUiSpec> {
        override fun createFromParcel(parcel: Parcel) = MboxTabHostUiSpec(parcel)

        override fun newArray(size: Int): Array<MboxTabHostUiSpec?> = arrayOfNulls(size)
    }
}
