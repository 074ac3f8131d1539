/*
 * Describes one tab's settings: a title, an app id, type strings, per-app category sets,
 * property-icon options, i13n name strings and a listing limit. Builder gathers the values, and
 * build() checks that an app id and at least one type are set. When no categories were given,
 * build() fills them with appId mapped to the types. The config travels as a Parcelable:
 * writeToParcel and the Parcel constructor handle the eleven fields in the same fixed order, with
 * categories going through writeCategories and readCategories. The deprecated
 * i13nEventNameForScreenView and i13nParamOfScreenName always receive the same builder value.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.ReplaceWith

data class MboxTabConfig(
        val title: String,
        val appId: String,
        val types: List<String>,
        val categories: Map<String, Set<String>>,
        val showPropertyIcon: Boolean,
        val showPropertyIconAppIds: List<String>,
        val i13nScreenName: String,
        val i13nEventName: String,
        @Deprecated("Naming is confusing", ReplaceWith("i13nParamOfScreenName"))
        val i13nEventNameForScreenView: String,
        val i13nParamOfScreenName: String,
        val listingLimit: Int
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering one side shifts
     * every later field. A null string becomes "" and a null list becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.createStringArrayList() ?: emptyList(),
            parcel.readCategories(),
            parcel.readByte() != 0.toByte(),
            parcel.createStringArrayList() ?: emptyList(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(title)
            writeString(appId)
            writeStringList(types)
            writeCategories(categories)
            writeByte(if (showPropertyIcon) 1 else 0)
            writeStringList(showPropertyIconAppIds)
            writeString(i13nScreenName)
            writeString(i13nEventName)
            // The deprecated field is still written so that the write count matches the
            // constructor's eleven reads.
            writeString(i13nEventNameForScreenView)
            writeString(i13nParamOfScreenName)
            writeInt(listingLimit)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MboxTabConfig> {
        override fun createFromParcel(parcel: Parcel) = MboxTabConfig(parcel)

        override fun newArray(size: Int) = arrayOfNulls<MboxTabConfig>(size)
    }

    class Builder {
        private var title: String = ""
        private var appId: String? = null
        /**
         * This is a set, so repeated types collapse in first-seen order; setTypes("a", "b", "a")
         * leaves [a, b].
         */
        private val types = mutableSetOf<String>()
        private val categories = mutableMapOf<String, Set<String>>()
        private var showPropertyIcon: Boolean = false
        private val showPropertyIconAppIds = mutableListOf<String>()
        private var i13nScreenName: String = ""
        private var i13nEventName: String = ""
        private var i13nEventNameForScreenView: String = ""
        private var listingLimit: Int = 20

        fun setTitle(title: String) = apply { this.title = title }

        fun setAppId(id: String) = apply { appId = id }

        /**
         * Replaces any earlier types with this single one.
         */
        fun setType(type: String) = apply {
            types.clear()
            types.add(type)
        }

        fun setTypes(types: List<String>) = apply {
            this.types.clear()
            this.types.addAll(types)
        }

        fun setTypes(vararg types: String) = apply {
            this.types.clear()
            this.types.addAll(types)
        }

        /**
         * Fills appId and types only while they are still unset, but always records the category.
         * For example, setAppId("x") then setCategory("y", {"t"}) keeps appId x, sets types to [t]
         * if they were empty, and adds y -> {t}.
         */
        fun setCategory(appId: String, types: Set<String>) = apply {
            if (this.appId == null) {
                this.appId = appId
            }
            if (this.types.isEmpty()) {
                this.types.addAll(types)
            }
            this.categories[appId] = types
        }

        fun setShowPropertyIcon(enabled: Boolean) = apply {
            this.showPropertyIcon = enabled
        }

        fun setShowPropertyIconAppIds(appIds: List<String>) = apply {
            this.showPropertyIconAppIds.clear()
            this.showPropertyIconAppIds.addAll(appIds)
        }

        fun setScreenName(screenName: String) = apply {
            this.i13nScreenName = screenName
        }

        fun setEventName(eventName: String) = apply {
            this.i13nEventName = eventName
        }

        @Deprecated("Method name is confusing", ReplaceWith("setParamOfScreenName(eventNameForScreenView)"))
        fun setEventNameForScreenView(eventNameForScreenView: String) = apply {
            this.i13nEventNameForScreenView = eventNameForScreenView
        }

        /**
         * Writes the same builder field as the deprecated setter, so whichever of the two is
         * called last wins.
         */
        fun setParamOfScreenName(value: String) = apply {
            this.i13nEventNameForScreenView = value
        }

        fun setListingLimit(limit: Int) = apply {
            this.listingLimit = limit
        }

        fun build(): MboxTabConfig {
            // Throws IllegalStateException when no appId came from setAppId or setCategory.
            val appId = appId ?: error("appId is missing")
            if (types.isEmpty()) error("types is empty")
            if (categories.isEmpty()) {
                // With no categories, appId maps to the current types; for example, appId "a" with
                // types [t1, t2] yields categories {a -> [t1, t2]}.
                setCategory(appId, types)
            }

            // The deprecated field and its replacement carry the same value
            return MboxTabConfig(
                    title = title,
                    appId = appId,
                    types = types.toList(),
                    categories = categories,
                    showPropertyIcon = showPropertyIcon,
                    showPropertyIconAppIds = showPropertyIconAppIds,
                    i13nScreenName = i13nScreenName,
                    i13nEventName = i13nEventName,
                    i13nEventNameForScreenView = i13nEventNameForScreenView,
                    i13nParamOfScreenName = i13nEventNameForScreenView,
                    listingLimit = listingLimit
            )
        }
    }
}
