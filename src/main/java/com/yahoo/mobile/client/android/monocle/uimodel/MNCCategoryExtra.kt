/*
 * Carries a category's keyword and display name, both nullable, and moves them across Android
 * parcels in a fixed field order. The Parcel constructor reads the strings in the order
 * writeToParcel writes them, and CREATOR hands that constructor to the platform. Builder and
 * buildCategoryExtra offer chained or lambda-style construction, and both end in the primary
 * constructor.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Contain extra information for the user selected category result.
 */
data class MNCCategoryExtra(
    /**
     * When user selects a category, this is the keyword of that category.
     */
    var keyword: String? = null,
    /**
     * Category display name (e.g. "手錶") etc.
     */
    var displayName: String? = null
) : Parcelable {

    /**
     * Reads keyword first, then displayName. This must mirror writeToParcel, or the two values
     * come back swapped.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyword)
        parcel.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder {
        private var keyword: String? = null
        private var displayName: String? = null
        fun setKeyword(keyword: String?): Builder {
            this.keyword = keyword
            return this
        }

        fun setDisplayName(name: String?): Builder {
            this.displayName = name
            return this
        }

        fun build(): MNCCategoryExtra {
            return MNCCategoryExtra(keyword, displayName)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCCategoryExtra> = object : Parcelable.Creator<MNCCategoryExtra> {
            override fun createFromParcel(parcel: Parcel): MNCCategoryExtra {
                return MNCCategoryExtra(parcel)
            }

            override fun newArray(size: Int): Array<MNCCategoryExtra?> {
                return arrayOfNulls(size)
            }
        }

        @JvmSynthetic
        fun buildCategoryExtra(init: Builder.() -> Unit): MNCCategoryExtra {
            return Builder().apply(init).build()
        }
    }
}
