/*
 * Holds one smart-collection theme entry, with SerializedName mapping the JSON keys for Gson and
 * tags matched by its own name. Parcelable support writes all nine nullable strings in declaration
 * order, and the parcel constructor reads them back in that same order, so the two lists must
 * change together.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MNCSmartCollectionTheme(
        @SerializedName("idx") var id: String? = null,
        @SerializedName("tag_title") var tagTitle: String? = null,
        @SerializedName("tag_type") var tagType: String? = null,
        var tags: String? = null,
        @SerializedName("img_bulletpoint") var imageBulletPoint: String? = null,
        @SerializedName("img_cell") var imgCell: String? = null,
        @SerializedName("color_background") var colorBackground: String? = null,
        @SerializedName("color_text") var colorText: String? = null,
        @SerializedName("img_background") var imageBackground: String? = null
) : Parcelable {
    /**
     * Each readString may return null, which the nullable fields accept as is; position, not a
     * key, decides which field gets each value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Reordering or adding a write here without the matching read in the constructor shifts every
     * later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tagTitle)
        parcel.writeString(tagType)
        parcel.writeString(tags)
        parcel.writeString(imageBulletPoint)
        parcel.writeString(imgCell)
        parcel.writeString(colorBackground)
        parcel.writeString(colorText)
        parcel.writeString(imageBackground)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MNCSmartCollectionTheme> {
        override fun createFromParcel(parcel: Parcel): MNCSmartCollectionTheme {
            return MNCSmartCollectionTheme(parcel)
        }

        override fun newArray(size: Int): Array<MNCSmartCollectionTheme?> {
            return arrayOfNulls(size)
        }
    }
}
