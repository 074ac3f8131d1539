/*
 * Describes how a campaign discount is computed, as either a fixed amount or a percentage, and
 * carries that description across Android Parcels. The enum's ordinal is what goes into the
 * parcel, while its string value is only matched by fromValue; Builder and
 * buildCampaignDiscountRule build instances stepwise and require a type.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class MNCCampaignDiscountRule(
    val type: Type,
    val percentage: Float = 0f,
    val fixed: Float = 0f
) : Parcelable {

    /**
     * Reads the type as an ordinal into Type.values(), so reordering the enum constants changes
     * what stored parcels decode to.
     */
    constructor(parcel: Parcel) : this(
        type = Type.values()[parcel.readInt()],
        percentage = parcel.readFloat(),
        fixed = parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeFloat(percentage)
        parcel.writeFloat(fixed)
    }

    override fun describeContents() = 0

    enum class Type(val value: String) {
        Fixed("FIXED_BASED"),
        Percentage("PERCENTAGE_BASED");

        companion object {
            /**
             * Returns null for a null or unrecognised value; "FIXED_BASED" maps to Fixed.
             */
            fun fromValue(value: String?): Type? {
                return values().find { it.value == value }
            }
        }
    }

    class Builder {
        internal var type: Type? = null
        internal var percentage = 0f
        internal var fixed = 0f

        fun setType(type: Type) = apply { this.type = type }
        fun setPercentage(percentage: Float) = apply { this.percentage = percentage }
        fun setFixed(fixed: Float) = apply { this.fixed = fixed }

        /**
         * Throws IllegalStateException when setType was never called; percentage and fixed default
         * to 0.
         */
        fun build(): MNCCampaignDiscountRule {
            return MNCCampaignDiscountRule(
                type = checkNotNull(type) { "type is missing" },
                percentage = percentage,
                fixed = fixed
            )
        }
    }

    companion object {
        @JvmField
        @Suppress("MemberVisibilityCanBePrivate")
        val CREATOR: Parcelable.Creator<MNCCampaignDiscountRule> =
            object : Parcelable.Creator<MNCCampaignDiscountRule> {
                override fun createFromParcel(parcel: Parcel) = MNCCampaignDiscountRule(parcel)
                override fun newArray(size: Int) = arrayOfNulls<MNCCampaignDiscountRule>(size)
            }

        fun buildCampaignDiscountRule(init: Builder.() -> Unit): MNCCampaignDiscountRule {
            return Builder().apply(init).build()
        }
    }
}
