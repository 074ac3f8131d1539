/*
 * Holds the spaceId, screen name, optional event prefix and optional query count type used by
 * tracking events, and carries them across Parcel boundaries. The Builder gathers values through
 * chained setters, and build() checks that spaceId and screenName were both set. The CREATOR
 * companion rebuilds instances through the Parcel constructor, which must read fields in the same
 * order that writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import android.os.Parcel
import android.os.Parcelable

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType

/**
 * Tracking parameters for tracking events.
 */
public data class MNCTrackingParams(
    /** Configured spaceId. */
    val spaceId: Long,
    val screenName: String,
    val eventPrefix: String?,
    val queryCountType: MNCQueryCountType?,
) : Parcelable {

    /**
     * Reads a long, two strings and an int in that order; a null screenName becomes an empty
     * string, and a negative int restores a null queryCountType.
     */
    public constructor(parcel: Parcel) : this(
        spaceId = parcel.readLong(),
        screenName = parcel.readString() ?: "",
        eventPrefix = parcel.readString(),
        queryCountType = parcel.readInt().takeIf { it >= 0 }?.let { MNCQueryCountType.values()[it] },
    )

    /** Builder interface of [MNCTrackingParams]. */
    public class Builder {
        private var spaceId: Long? = null
        private var screenName: String? = null

        private var eventPrefix: String? = null
        // Defaults to None, so params made by build() always carry a non-null queryCountType.
        private var queryCountType: MNCQueryCountType = MNCQueryCountType.None

        @Suppress("UNUSED")
        internal fun setEventPrefix(eventPrefix: TrackEventPrefix) = apply { this.eventPrefix = eventPrefix.value }

        @Suppress("UNUSED")
        public fun setQueryCountType(type: MNCQueryCountType) = apply {
            this.queryCountType = type
        }

        /**
         * Sets spaceId and screenName from the given [MNCSpaceId].
         */
        public fun setSpaceId(type: MNCSpaceId): Builder {
            spaceId = type.appDefinedValue
            screenName = type.screenName
            return this
        }

        @Suppress("UNUSED")
        public fun setSpaceId(screenName: String, spaceId: Long) = apply {
            this.spaceId = spaceId
            this.screenName = screenName
        }

        public fun build(): MNCTrackingParams {
            // Throws IllegalStateException unless one of the setSpaceId overloads was called
            // first.
            val spaceId = spaceId ?: error("missing spaceId")
            val screenName = screenName ?: error("missing screenName")

            return MNCTrackingParams(
                spaceId = spaceId,
                screenName = screenName,
                eventPrefix = eventPrefix,
                queryCountType = queryCountType,
            )
        }

        // Applies init to a fresh Builder and builds at once, so the same missing-field errors
        // apply.
        public companion object {
            @Suppress("UNUSED")
            public fun buildTrackingParams(init: Builder.() -> Unit): MNCTrackingParams =
                Builder().apply(init).build()
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(spaceId)
        parcel.writeString(screenName)
        parcel.writeString(eventPrefix)
        // Stores the enum ordinal, with -1 for null; reordering the MNCQueryCountType entries
        // would change which value is read back.
        parcel.writeInt(queryCountType?.ordinal ?: -1)
    }

    public companion object CREATOR : Parcelable.Creator<MNCTrackingParams> {
        override fun createFromParcel(parcel: Parcel) = MNCTrackingParams(parcel)

        override fun newArray(size: Int) = arrayOfNulls<MNCTrackingParams>(size)
    }
}
