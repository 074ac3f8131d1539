/*
 * Maps MboxSpaceType values to Long space ids and sends that map through a Parcel. The Builder
 * gathers entries, a later value for a type overwriting an earlier one, and build() hands its own
 * map to the config. Reading back relies on readSpaceTypeLongMap accepting the layout
 * writeToParcel produces.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType

data class MboxSpaceIdConfig(
        val spaceIds: Map<MboxSpaceType, Long>
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readSpaceTypeLongMap()
    )

    /**
     * Throws IllegalStateException naming the type when the map has no entry for it.
     */
    fun getSpaceId(type: MboxSpaceType): Long = checkNotNull(spaceIds[type]) {
        "Can't find spaceId for ${type.name}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The entry count goes first, followed by one serialized type and one long per entry.
            writeInt(spaceIds.size)
            spaceIds.forEach { (type, spaceId) ->
                writeSerializable(type)
                writeLong(spaceId)
            }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MboxSpaceIdConfig> {
        override fun createFromParcel(parcel: Parcel) = MboxSpaceIdConfig(parcel)

        override fun newArray(size: Int) = arrayOfNulls<MboxSpaceIdConfig>(size)
    }

    class Builder {

        private val spaceIds = mutableMapOf<MboxSpaceType, Long>()

        fun setSpaceId(type: MboxSpaceType, value: Long) = apply {
            spaceIds[type] = value
        }

        fun setSpaceIds(spaceIds: Map<MboxSpaceType, Long>) = apply {
            this.spaceIds.putAll(spaceIds)
        }

        fun build() = MboxSpaceIdConfig(
                spaceIds = spaceIds
        )
    }
}
