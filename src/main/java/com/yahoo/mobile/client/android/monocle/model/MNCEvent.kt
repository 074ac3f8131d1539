/*
 * Models an event as an immutable Parcelable record whose type string decides how it is classified
 * and which value it exposes for filtering. Instances come from the primary constructor, from the
 * fluent Builder via buildEvent, or from a Parcel through CREATOR and the secondary constructor.
 * The type checks live in the companion so they work on a raw type string, and the instance
 * properties delegate to them.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

data class MNCEvent(
        val id: String,
        val title: String,
        val description: String,
        val shortDescription: String,
        val type: String,
        val url: String,
        val startTime: Long,
        val endTime: Long,
        val groupId: String,
        val tag: String,
        val images: List<MNCImageDimensions> = emptyList(),
        val isActivated: Boolean = true
) : Parcelable {

    companion object {
        const val CROSS_STORE_PROMOTION = "cross_store_promotion"

        /**
         * Case-insensitive prefix match, so "COUPON:abc" counts as a coupon while "coupon" without
         * the colon does not.
         */
        internal fun isCoupon(type: String) = type.startsWith("coupon:", ignoreCase = true)

        /**
         * Exact match ignoring case, so any added prefix or suffix fails the check.
         */
        internal fun isCrossStorePromotion(type: String) =
                type.equals(CROSS_STORE_PROMOTION, ignoreCase = true)

        internal fun isEventTagging(type: String) = type.equals("event_tagging", ignoreCase = true)

        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCEvent> {
            override fun createFromParcel(parcel: Parcel) = MNCEvent(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MNCEvent>(size)
        }

        /**
         * Runs the lambda with a fresh Builder as receiver, then builds, e.g. buildEvent {
         * setId("1"); setType("coupon:x") }.
         */
        fun buildEvent(init: Builder.() -> Unit) = Builder().apply(init).build()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(shortDescription)
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(groupId)
        parcel.writeString(tag)
        parcel.writeTypedList(images)
        // Booleans travel as one byte, and the Parcel constructor treats any nonzero byte as true.
        parcel.writeByte(if (isActivated) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Reads fields in exactly the order writeToParcel wrote them, since a Parcel carries no field
     * names; a null string or image list becomes empty so the non-null properties hold.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(MNCImageDimensions.CREATOR) ?: emptyList(),
            parcel.readByte().toInt() != 0
    )

    val isCoupon get() = Companion.isCoupon(type)

    fun isCrossStorePromotion() = Companion.isCrossStorePromotion(type)

    val isEventTagging get() = Companion.isEventTagging(type)

    /**
     * Checks event tagging first, then cross-store promotion, then coupon. For type
     * "event_tagging" and id "7" this yields "event_event_tagging_7"; for type "coupon:x" it
     * yields groupId; any other type yields an empty string.
     */
    val filterValue: String get() {
        return when {
            isEventTagging -> {
                "event_${type}_$id"
            }
            isCrossStorePromotion() -> {
                tag
            }
            isCoupon -> {
                groupId
            }
            else -> ""
        }
    }

    /**
     * Defaults are empty strings, zero times and activated true; build passes no image list, so
     * built events get the constructor's empty images default.
     */
    class Builder {
        private var id: String = ""
        private var title: String = ""
        private var description: String = ""
        private var shortDescription: String = ""
        internal var type: String = ""
        private var url: String = ""
        private var startTime: Long = 0
        private var endTime: Long = 0
        private var groupId: String = ""
        internal var tag: String = ""
        private var isActivated: Boolean = true

        fun build() = MNCEvent(id, title, description, shortDescription, type, url,
                startTime, endTime, groupId, tag, isActivated = isActivated)

        fun setDescription(description: String) = this.apply {
            this.description = description
        }

        fun setEndTime(endTime: Long) = this.apply {
            this.endTime = endTime
        }

        /**
         * Null is stored as an empty string because the event's properties are non-null.
         */
        fun setGroupId(groupId: String?) = this.apply {
            this.groupId = groupId ?: ""
        }

        fun setId(id: String) = this.apply {
            this.id = id
        }

        fun setIsActivated(isActivated: Boolean) = this.apply {
            this.isActivated = isActivated
        }

        fun setShortDescription(shortDescription: String?) = this.apply {
            this.shortDescription = shortDescription ?: ""
        }

        fun setStartTime(startTime: Long) = this.apply {
            this.startTime = startTime
        }

        fun setTag(tag: String) = this.apply {
            this.tag = tag
        }

        fun setTitle(title: String) = this.apply {
            this.title = title
        }

        fun setType(type: String) = this.apply {
            this.type = type
        }

        fun setUrl(url: String) = this.apply {
            this.url = url
        }
    }
}
