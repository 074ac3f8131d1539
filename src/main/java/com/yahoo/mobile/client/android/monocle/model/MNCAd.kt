/*
 * Carries four advertising flags for an item, all false by default, and either passes them through
 * a Parcel or builds them with Builder. The parcel constructor reads the flags in the exact order
 * writeToParcel writes them, so adding or reordering a flag must change both.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCAd(
    val isHighlight: Boolean = false,
    val isTopAD: Boolean = false,
    val isAD: Boolean = false,
    val isDynamicAD: Boolean = false
) : Parcelable {
    /**
     * Any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * True when at least one flag is set: for example, only isDynamicAD true gives true, and all
     * false gives false.
     */
    val isActive: Boolean
        get() = isHighlight || isTopAD || isAD || isDynamicAD

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each flag takes one byte, 1 or 0.
        parcel.writeByte(if (isHighlight) 1 else 0)
        parcel.writeByte(if (isTopAD) 1 else 0)
        parcel.writeByte(if (isAD) 1 else 0)
        parcel.writeByte(if (isDynamicAD) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Builder {
        private var isHighlight: Boolean = false
        private var isTopAD: Boolean = false
        private var isAD: Boolean = false
        private var isDynamicAD: Boolean = false

        fun setIsHighlight(isHighlight: Boolean): Builder {
            this.isHighlight = isHighlight
            return this
        }

        fun setIsTopAd(isTopAd: Boolean): Builder {
            this.isTopAD = isTopAd
            return this
        }

        fun setIsAd(isAd: Boolean): Builder {
            this.isAD = isAd
            return this
        }

        fun setIsDynamicAD(isDynamicAD: Boolean): Builder {
            this.isDynamicAD = isDynamicAD
            return this
        }

        fun build(): MNCAd {
            return MNCAd(
                isHighlight,
                isTopAD,
                isAD,
                isDynamicAD
            )
        }
    }

    /**
     * The companion itself is the Parcelable creator, reachable from Java as MNCAd.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<MNCAd> {
        override fun createFromParcel(parcel: Parcel): MNCAd = MNCAd(parcel)

        override fun newArray(size: Int): Array<MNCAd?> = arrayOfNulls(size)
    }
}
