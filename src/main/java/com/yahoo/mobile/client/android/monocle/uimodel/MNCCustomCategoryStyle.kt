/*
 * Holds optional colours and a border width for a category's look, each null when unset, and
 * parcels them as boxed values so that null survives the round trip. createDefaultStyle builds a
 * theme from the global app configuration. It copies two gradient colours and a text colour from
 * that theme and leaves both border fields null. The applyStyle extension can then lay a caller's
 * style over that default.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * This is for choosing category background color, like red, orange etc.
 *
 * User can set a background gradient, text color and/or border color.
 */
class MNCCustomCategoryStyle() : Parcelable {

    /** Category background start color, e.g. Color.BLACK */
    var gradientColorStart: Int? = null

    /** Category background end color, e.g. Color.WHITE */
    var gradientColorEnd: Int? = null

    /** Category border color, e.g. Color.RED */
    var borderColor: Int? = null

    /** Category border width in px */
    var borderWidthInPx: Int? = null

    /** Category text color, e.g. Color.GREEN */
    var textColor: Int? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns null where writeValue recorded null, and the safe cast gives null for
        // any non-Int. All five reads must stay in writeToParcel's order.
        gradientColorStart = parcel.readValue(Int::class.java.classLoader) as? Int
        gradientColorEnd = parcel.readValue(Int::class.java.classLoader) as? Int
        borderColor = parcel.readValue(Int::class.java.classLoader) as? Int
        borderWidthInPx = parcel.readValue(Int::class.java.classLoader) as? Int
        textColor = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used rather than writeInt so that null fields are recorded too.
        parcel.writeValue(gradientColorStart)
        parcel.writeValue(gradientColorEnd)
        parcel.writeValue(borderColor)
        parcel.writeValue(borderWidthInPx)
        parcel.writeValue(textColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCCustomCategoryStyle> = object : Parcelable.Creator<MNCCustomCategoryStyle> {
            override fun createFromParcel(parcel: Parcel): MNCCustomCategoryStyle {
                return MNCCustomCategoryStyle(parcel)
            }

            override fun newArray(size: Int): Array<MNCCustomCategoryStyle?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun createDefaultStyle(context: Context): MNCCustomCategoryStyle {
            // The app property is read from the shared configuration on each call, so the result
            // follows whatever config is current at that moment.
            val appProperty = MonocleEnvironment.config.appProperty
            val theme = MNCThemeBuilder().build(context, appProperty)

            val defaultStyle = MNCCustomCategoryStyle()
            defaultStyle.gradientColorStart = theme.gradientColor1
            defaultStyle.gradientColorEnd = theme.gradientColor2
            defaultStyle.textColor = theme.categorySelectBarTextColor
            return defaultStyle
        }
    }
}
