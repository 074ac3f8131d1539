/*
 * Holds the display options for the similar-products sheet: four boolean flags and a display mode
 * that defaults to Grid. The class parcels them as four bytes followed by the serialized enum, and
 * the Parcel constructor reads them back in that same order.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode

data class MNCSimilarProductsUiSpec(
    var defaultExpanded: Boolean = false,
    var enableSortBar: Boolean = true,
    var enableProductInfo: Boolean = true,
    var enableSheetBackgroundTopRounded: Boolean = false,

    var displayMode: MNCDisplayMode = MNCDisplayMode.Grid
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readSerializable() as MNCDisplayMode,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (defaultExpanded) 1 else 0)
        parcel.writeByte(if (enableSortBar) 1 else 0)
        parcel.writeByte(if (enableProductInfo) 1 else 0)
        parcel.writeByte(if (enableSheetBackgroundTopRounded) 1 else 0)
        // The enum goes through Serializable rather than as an ordinal.
        parcel.writeSerializable(displayMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MNCSimilarProductsUiSpec> {
        override fun createFromParcel(parcel: Parcel): MNCSimilarProductsUiSpec {
            return MNCSimilarProductsUiSpec(parcel)
        }

        override fun newArray(size: Int): Array<MNCSimilarProductsUiSpec?> {
            return arrayOfNulls(size)
        }
    }
}
