/*
 * Holds a theme set for a smart collection as a Parcelable, tracking which theme is currently
 * selected by index. The parcel constructor reads fields in the same order that writeToParcel
 * writes them, and CREATOR rebuilds instances from that data. selectRandomTheme switches the
 * selection to a different index.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCSmartCollectionThemeSet constructor(
    val themeKey: String,
    val tag: String,
    val productCount: Int,
    val productImages: List<String>,
    val themes: List<MNCSmartCollectionTheme>,
    var selectedThemeIndex: Int = 0
) : Parcelable {

    /**
     * Reads fields in writeToParcel's order; null strings or lists come back as empty values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.createTypedArrayList(MNCSmartCollectionTheme.CREATOR) ?: emptyList(),
        parcel.readInt()
    )

    /**
     * Throws if themes is empty or selectedThemeIndex is out of range.
     */
    val selectedTheme: MNCSmartCollectionTheme get() = themes[selectedThemeIndex]

    fun selectRandomTheme(): MNCSmartCollectionTheme {
        // Example: with 3 themes and index 1 selected, options is [0, 2], and an even millisecond
        // time picks 0. With only one theme, options is empty and the index stays the same.
        val options = (0 until themes.size).toMutableList()
        options.remove(selectedThemeIndex)
        if (options.isNotEmpty()) {
            selectedThemeIndex = options[(System.currentTimeMillis() % options.size).toInt()]
        }
        return selectedTheme
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(themeKey)
        parcel.writeString(tag)
        parcel.writeInt(productCount)
        parcel.writeStringList(productImages)
        parcel.writeTypedList(themes)
        parcel.writeInt(selectedThemeIndex)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MNCSmartCollectionThemeSet> {
        override fun createFromParcel(parcel: Parcel): MNCSmartCollectionThemeSet =
            MNCSmartCollectionThemeSet(parcel)

        override fun newArray(size: Int): Array<MNCSmartCollectionThemeSet?> =
            arrayOfNulls(size)
    }
}
