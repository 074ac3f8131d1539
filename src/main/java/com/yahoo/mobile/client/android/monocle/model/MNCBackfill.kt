/*
 * Records how results were backfilled, by status and by whether the search covered all sites.
 * Builder and buildBackfill construct it, and Parcel support carries it. Status travels as its
 * enum ordinal, so the order of the MNCBackfillStatus constants is part of the parcel format.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCBackfill(
        val status: MNCBackfillStatus = MNCBackfillStatus.None,
        val isAllSiteSearch: Boolean = false
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it >= 0) MNCBackfillStatus.values()[it] else MNCBackfillStatus.None },
            parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status.ordinal)
        // One byte, 1 for true and 0 for false.
        parcel.writeByte(if (isAllSiteSearch) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Builder {
        private var status: MNCBackfillStatus = MNCBackfillStatus.None
        private var isAllSiteSearch: Boolean = false

        fun setStatus(status: MNCBackfillStatus): Builder {
            this.status = status
            return this
        }

        fun setIsAllSiteSearch(isAllSiteSearch: Boolean): Builder {
            this.isAllSiteSearch = isAllSiteSearch
            return this
        }

        fun build(): MNCBackfill {
            return MNCBackfill(
                    status = status,
                    isAllSiteSearch = isAllSiteSearch
            )
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCBackfill> = object : Parcelable.Creator<MNCBackfill> {
            override fun createFromParcel(parcel: Parcel): MNCBackfill = MNCBackfill(parcel)

            override fun newArray(size: Int): Array<MNCBackfill?> = arrayOfNulls(size)
        }

        /**
         * Builder fields already default to None and false, so an empty init block yields the same
         * value as MNCBackfill().
         */
        inline fun buildBackfill(init: Builder.() -> Unit): MNCBackfill {
            val builder = MNCBackfill.Builder()
            init(builder)
            return builder.build()
        }
    }
}
