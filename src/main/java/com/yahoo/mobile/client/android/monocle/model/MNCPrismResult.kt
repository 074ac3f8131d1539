/*
 * Carries the result of a Prism product query across Android components as a Parcelable, and
 * offers a Builder and a companion helper to assemble one step by step. The parcel constructor
 * must read fields in the same order writeToParcel writes them: imageStatus, ccode, hitCount, then
 * the product list. buildPrismResult creates a fresh Builder, runs the caller's block on it, then
 * calls build.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A class that holds the results returned from a Prism query for products data.
 *
 * Note that hitCount is the count of the products found.
 */
data class MNCPrismResult(val imageStatus: Int = 0, val ccode: String? = null, val hitCount: Int = 0, val products: List<MNCProduct> = emptyList()) : Parcelable {
    /**
     * Reads mirror the write order in writeToParcel; a missing product list from the parcel
     * becomes an empty list.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.createTypedArrayList<MNCProduct>(MNCProduct.CREATOR) ?: emptyList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageStatus)
        parcel.writeString(ccode)
        parcel.writeInt(hitCount)
        parcel.writeTypedList(products)
    }

    override fun describeContents() = 0

    class Builder {
        private var imageStatus: Int = 0
        private var ccode: String? = null
        private var hitCount: Int = 0
        private val products = ArrayList<MNCProduct>()

        fun setImageStatus(status: Int) = apply { imageStatus = status }

        fun setCcode(ccode: String?) = apply { this.ccode = ccode }

        fun setHitCount(hitCount: Int) = apply { this.hitCount = hitCount }

        /**
         * Replaces rather than appends, so calling it twice keeps only the second list.
         */
        fun setProducts(products: List<MNCProduct>) = apply {
            this.products.clear()
            this.products.addAll(products)
        }

        /**
         * Fields never set keep the primary constructor's defaults: 0, null, 0 and no products.
         */
        fun build() = MNCPrismResult(imageStatus, ccode, hitCount, products)
    }

    companion object {
        /**
         * For example, buildPrismResult { setHitCount(3) } returns a result with hitCount 3 and
         * every other field at its default.
         */
        inline fun buildPrismResult(init: Builder.() -> Unit): MNCPrismResult {
            val builder = Builder()
            builder.init()
            return builder.build()
        }

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MNCPrismResult> = object : Parcelable.Creator<MNCPrismResult> {
            override fun createFromParcel(parcel: Parcel): MNCPrismResult = MNCPrismResult(parcel)

            override fun newArray(size: Int): Array<MNCPrismResult?> = arrayOfNulls(size)
        }
    }
}
