/*
 * Holds a list of MNCImageDimensions, each itself a list of MNCImage, and carries it through a
 * Parcel as a nested typed list. buildMultiImage runs a lambda on a fresh Builder. In that lambda,
 * image { } builds one inner entry with MNCImageDimensions.Builder before adding it, while
 * addImage adds a ready one.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCMultiImage constructor(val images: List<MNCImageDimensions> = ArrayList()) : Parcelable {

    /**
     * A null list from the parcel falls back to an empty one.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MNCImageDimensions.CREATOR) ?: ArrayList())

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(images)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCMultiImage> = object : Parcelable.Creator<MNCMultiImage> {
            override fun createFromParcel(parcel: Parcel): MNCMultiImage {
                return MNCMultiImage(parcel)
            }

            override fun newArray(size: Int): Array<MNCMultiImage?> {
                return arrayOfNulls(size)
            }
        }

        fun buildMultiImage(init: Builder.() -> Unit): MNCMultiImage {
            val builder = Builder()
            init(builder)
            return builder.build()
        }
    }

    class Builder {
        private val images: MutableList<MNCImageDimensions> = ArrayList()

        fun addImage(image: MNCImageDimensions) = apply { images.add(image) }
        fun build() = MNCMultiImage(images)

        fun image(init: MNCImageDimensions.Builder.() -> Unit) = apply {
            val builder = MNCImageDimensions.Builder()
            init(builder)
            images.add(builder.build())
        }

        /**
         * Replaces everything added so far; later calls append after the given images.
         */
        fun setImages(images: List<MNCImageDimensions>) = apply {
            this.images.clear()
            this.images.addAll(images)
        }
    }
}
