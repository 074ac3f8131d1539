/*
 * Holds an activity rule, made of a required type and an optional short description. It can be
 * built through Builder or the buildActivityRules block and sent through a Parcel. Fields are
 * written and read in the same order, type then description.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCActivityRules(
        val type: Int,
        val shortDescription: String? = null
) : Parcelable {

    /**
     * A null description is read back as an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(shortDescription)
    }

    override fun describeContents(): Int = 0

    class Builder {
        private var type: Int? = null
        private var shortDescription: String? = null

        fun setType(type: Int): MNCActivityRules.Builder {
            this.type = type
            return this
        }

        fun setShortDescription(description: String): MNCActivityRules.Builder {
            this.shortDescription = description
            return this
        }

        fun build(): MNCActivityRules {
            // Throws IllegalStateException when setType was never called, while the description
            // may stay null.
            return MNCActivityRules(
                    type = checkNotNull(this.type) { "type is missing" },
                    shortDescription = this.shortDescription
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCActivityRules> = object : Parcelable.Creator<MNCActivityRules> {
            override fun createFromParcel(parcel: Parcel): MNCActivityRules = MNCActivityRules(parcel)

            override fun newArray(size: Int): Array<MNCActivityRules?> = arrayOfNulls(size)
        }

        /**
         * Runs init on a fresh Builder and then builds, so init must set the type.
         */
        inline fun buildActivityRules(init: MNCActivityRules.Builder.() -> Unit): MNCActivityRules {
            val builder = MNCActivityRules.Builder()
            init(builder)
            return builder.build()
        }
    }
}
