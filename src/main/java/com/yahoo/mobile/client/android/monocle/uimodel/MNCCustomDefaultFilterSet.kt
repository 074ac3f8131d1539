/*
 * Wraps one optional sort value and parcels it as a boxed value so that null survives. Builder and
 * buildCustomDefaultFilterSet create it through chained calls or a lambda, and sort stays null
 * unless it is set.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Holds the default sort order.
 */
data class MNCCustomDefaultFilterSet (
        /**
         * Sort order
         */
        val sort: Int?
) : Parcelable {

    /**
     * readValue yields null where null was written, and the safe cast turns a non-Int into null
     * instead of throwing.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(sort)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder  {
        private var sort: Int? = null

        fun setSort(sort: Int?): Builder {
            this.sort = sort
            return this
        }

        fun build(): MNCCustomDefaultFilterSet {
            return MNCCustomDefaultFilterSet(sort)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCCustomDefaultFilterSet> = object : Parcelable.Creator<MNCCustomDefaultFilterSet> {
            override fun createFromParcel(parcel: Parcel): MNCCustomDefaultFilterSet {
                return MNCCustomDefaultFilterSet(parcel)
            }

            override fun newArray(size: Int): Array<MNCCustomDefaultFilterSet?> {
                return arrayOfNulls(size)
            }
        }

        @JvmSynthetic
        fun buildCustomDefaultFilterSet(init: Builder.() -> Unit): MNCCustomDefaultFilterSet {
            return Builder().apply(init).build()
        }
    }
}
