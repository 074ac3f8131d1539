/*
 * Carries an image's URL, id and pixel dimensions as a Parcelable, built directly, through
 * buildImage, or restored from a Parcel. As a plain class rather than a data class, it compares by
 * reference and has no generated copy or toString.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

class MNCImage(
        val url: String? = null,
        val id: Int = 0,
        val width: Int = 0,
        val height: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCImage> {
            override fun createFromParcel(parcel: Parcel) = MNCImage(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MNCImage>(size)
        }

        fun buildImage(init: Builder.() -> Unit) = Builder().apply(init).build()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(id)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents() = 0

    /**
     * Reads url, id, width and height in the same order writeToParcel writes them; a null URL
     * stays null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
    )

    /**
     * url, width and height are internal so code in the same module can read them before build; id
     * stays private.
     */
    class Builder {
        internal var url: String? = null
        private var id: Int = 0
        internal var width: Int = 0
        internal var height: Int = 0

        fun build() = MNCImage(url, id, width, height)

        fun setHeight(height: Int) = this.apply {
            this.height = height
        }

        fun setId(id: Int) = this.apply {
            this.id = id
        }

        fun setUrl(url: String?) = this.apply {
            this.url = url
        }

        fun setWidth(width: Int) = this.apply {
            this.width = width
        }
    }
}
