/*
 * Holds a list of MNCImage entries, picks the widest one, and carries the list through a Parcel as
 * a typed list tied to MNCImage.CREATOR. buildImageDimensions runs the given lambda on a fresh
 * Builder and then builds. Inside that lambda, addImageDimension, imageDimension and
 * setImageDimensions all feed one mutable list, in call order.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCImageDimensions constructor(val dimensions: List<MNCImage> = ArrayList()) : Parcelable {

    /**
     * A null list from the parcel falls back to an empty one, so dimensions is never null after
     * reading.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MNCImage.CREATOR) ?: ArrayList())

    /**
     * Returns null for an empty list; for widths 300, 500, 500 it returns the first 500-wide
     * image, since a tie is not strictly wider.
     */
    fun getMaxWidthImage(): MNCImage? {
        var maxImage: MNCImage? = null
        var max = -1
        dimensions.forEach {
            // The first image always counts, later ones only when strictly wider
            if (maxImage == null || it.width > max) {
                max = it.width
                maxImage = it
            }
        }
        return maxImage
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(dimensions)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCImageDimensions> = object : Parcelable.Creator<MNCImageDimensions> {
            override fun createFromParcel(parcel: Parcel): MNCImageDimensions {
                return MNCImageDimensions(parcel)
            }

            override fun newArray(size: Int): Array<MNCImageDimensions?> {
                return arrayOfNulls(size)
            }
        }

        fun buildImageDimensions(init: Builder.() -> Unit): MNCImageDimensions {
            val builder = Builder()
            init(builder)
            return builder.build()
        }
    }

    class Builder {
        private val imageDimensions: MutableList<MNCImage> = ArrayList()

        fun addImageDimension(image: MNCImage) = apply { imageDimensions.add(image) }
        fun build() = MNCImageDimensions(imageDimensions)

        fun imageDimension(init: MNCImage.Builder.() -> Unit) = apply {
            val builder = MNCImage.Builder()
            init(builder)
            imageDimensions.add(builder.build())
        }

        /**
         * Drops anything added before it; later add calls append after the given images.
         */
        fun setImageDimensions(images: List<MNCImage>) = apply {
            imageDimensions.clear()
            imageDimensions.addAll(images)
        }
    }
}
