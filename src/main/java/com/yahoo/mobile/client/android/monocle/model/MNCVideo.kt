/*
 * Describes a video by its URL, size, thumbnail URL and optional type, and can be passed between
 * Android components as a Parcelable. Values come either through the primary constructor or
 * through Builder, which buildVideo fills by running a lambda before calling build. The parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCVideo(
        /**
         * Video URL
         */
        val url: String,
        /**
         * Video width
         */
        val width: Int,
        /**
         * Video height
         */
        val height: Int,
        /**
         * Video thumbnail url
         */
        val thumbnailUrl: String,
        /**
         * Video type
         */
        val type: String? = null
) : Parcelable {

    class Builder {
        private var url: String? = null
        private var type: String? = null
        private var width: Int? = null
        private var height: Int? = null
        private var thumbnailUrl: String? = null

        /**
         * Only type may stay unset. Any other missing value throws an IllegalStateException naming
         * it: for example, setting url, width and thumbnailUrl but not height throws "height is
         * missing".
         */
        fun build(): MNCVideo {
            return MNCVideo(
                    url = url ?: throw IllegalStateException("url is missing"),
                    type = type,
                    width = width ?: throw IllegalStateException("width is missing"),
                    height = height ?: throw IllegalStateException("height is missing"),
                    thumbnailUrl = thumbnailUrl ?: throw IllegalStateException("thumbnailUrl is missing")
            )
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }
        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun setWidth(width: Int): Builder {
            this.width = width
            return this
        }

        fun setHeight(height: Int): Builder {
            this.height = height
            return this
        }

        fun setThumbnailUrl(thumbnailUrl: String): Builder {
            this.thumbnailUrl = thumbnailUrl
            return this
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCVideo> {
            override fun createFromParcel(parcel: Parcel): MNCVideo {
                return MNCVideo(parcel)
            }

            override fun newArray(size: Int): Array<MNCVideo?> {
                return arrayOfNulls(size)
            }
        }

        fun buildVideo(init: Builder.() -> Unit): MNCVideo {
            val builder = Builder()
            builder.init()
            return builder.build()
        }
    }

    /**
     * Reads url, width, height, thumbnailUrl and type in the order writeToParcel writes them. A
     * null url or thumbnail read back becomes an empty string, while type stays null.
     */
    constructor(parcel: Parcel) : this(
            url = parcel.readString() ?: "" ,
            width = parcel.readInt(),
            height = parcel.readInt(),
            thumbnailUrl = parcel.readString() ?: "",
            type = parcel.readString()
    )

    override fun describeContents(): Int = 0

    /**
     * If this order changes and the parcel constructor is not changed to match, fields are read
     * back into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(url)
            writeInt(width)
            writeInt(height)
            writeString(thumbnailUrl)
            writeString(type)
        }
    }
}
