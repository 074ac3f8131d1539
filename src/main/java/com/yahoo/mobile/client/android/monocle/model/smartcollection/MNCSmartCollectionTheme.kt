/*
 * Holds one smart-collection theme that Gson fills from JSON, where tags, matchedTag and images
 * use their own property names as keys. It carries the theme between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the fields in the same
 * order, and CREATOR builds instances through that constructor.
 */
package com.yahoo.mobile.client.android.monocle.model.smartcollection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MNCSmartCollectionTheme(
        @SerializedName("idx")
        var id: String? = null,

        @SerializedName("tag_title")
        var title: String? = null,

        @SerializedName("tag_type")
        var type: String? = null,

        var tags: String? = null,

        @SerializedName("img_bulletpoint")
        var imgBulletPoint: String? = null,

        @SerializedName("img_cell")
        var imgCell: String? = null,

        @SerializedName("color_background")
        var colorBackground: String? = null,

        @SerializedName("color_text")
        var colorText: String? = null,

        @SerializedName("img_background")
        var imgBackground: String? = null,

        var matchedTag: String? = null,

        var images: List<String>? = null) : Parcelable {

    /**
     * Reads ten strings and then one string list, in exactly the order writeToParcel writes them;
     * reordering either side shifts values into the wrong fields. A null written by writeString
     * reads back as null.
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
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(tags)
        parcel.writeString(imgBulletPoint)
        parcel.writeString(imgCell)
        parcel.writeString(colorBackground)
        parcel.writeString(colorText)
        parcel.writeString(imgBackground)
        parcel.writeString(matchedTag)
        // A null images list is written as a marker that createStringArrayList reads back as null,
        // so null survives the round trip.
        parcel.writeStringList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<MNCSmartCollectionTheme> {
        override fun createFromParcel(parcel: Parcel): MNCSmartCollectionTheme {
            return MNCSmartCollectionTheme(parcel)
        }

        override fun newArray(size: Int): Array<MNCSmartCollectionTheme?> {
            return arrayOfNulls(size)
        }
    }
}
