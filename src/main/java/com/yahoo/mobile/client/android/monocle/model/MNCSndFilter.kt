/*
 * Holds a search filter with cluster and attribute item lists as a Parcelable, along with mutable
 * UI state for expansion, update time and selected count. Instances are built either directly or
 * through Builder, and buildSndFilter wraps Builder as a configuration block that ends in build.
 * Parcel reads mirror the write order exactly, and booleans travel as single bytes.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

data class MNCSndFilter(
    val title: String = "",
    val value: String = "",
    val clusters: List<MNCSndFilterItem> = emptyList(),
    val attributes: List<MNCSndFilterItem> = emptyList(),
    val isClusterAttribute: Boolean = false,
    var isExpanded: Boolean = false,
    var updateUiTime: Long = 0,
    var selectedCount: Int = 0
) : Parcelable {

    /**
     * Reads fields in writeToParcel's order, so both must change together; any nonzero byte reads
     * as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(MNCSndFilterItem.CREATOR) ?: emptyList(),
        parcel.createTypedArrayList(MNCSndFilterItem.CREATOR) ?: emptyList(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * clusters is not checked, so a filter with clusters but no attributes is invalid.
     */
    fun isValid(): Boolean {
        return title.isNotEmpty() && attributes.isNotEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(value)
        parcel.writeTypedList(clusters)
        parcel.writeTypedList(attributes)
        // Booleans are written as 1 or 0 bytes because the parcel constructor reads them back with
        // readByte.
        parcel.writeByte(if (isClusterAttribute) 1 else 0)
        parcel.writeByte(if (isExpanded) 1 else 0)
        parcel.writeLong(updateUiTime)
        parcel.writeInt(selectedCount)
    }

    override fun describeContents(): Int = 0

    class Builder {
        internal var title: String? = null
        internal var value: String? = null
        internal var isClusterAttribute: Boolean = false
        private var updateUiTime: Long = 0
        private var selectedCount: Int = 0
        private var isExpanded: Boolean = false
        private val clusters = arrayListOf<MNCSndFilterItem>()
        private val attributes = arrayListOf<MNCSndFilterItem>()

        fun build(): MNCSndFilter {
            // build throws IllegalStateException unless title and value were both set; every other
            // field has a default.
            val title = title ?: throw IllegalStateException("title is missing")
            val value = value ?: throw IllegalStateException("value is missing")
            val isClusterAttribute = isClusterAttribute
            val updateUiTime = updateUiTime
            val selectedCount = selectedCount
            val isExpanded = isExpanded
            val clusters = clusters
            val attributes = attributes

            return MNCSndFilter(
                title,
                value,
                clusters,
                attributes,
                isClusterAttribute,
                isExpanded,
                updateUiTime,
                selectedCount
            )
        }

        fun setTitle(title: String) = apply { this.title = title }

        fun setValue(value: String) = apply { this.value = value }

        fun setIsClusterAttribute(isClusterAttribute: Boolean) =
            apply { this.isClusterAttribute = isClusterAttribute }

        fun setUpdateUiTime(updateUiTime: Long) = apply { this.updateUiTime = updateUiTime }

        fun setSelectedCount(selectedCount: Int) = apply { this.selectedCount = selectedCount }

        /**
         * Passing null clears the list instead of leaving the earlier items in place.
         */
        fun setClusters(items: List<MNCSndFilterItem>?) =
            apply { clusters.clear(); clusters.addAll(items ?: emptyList()) }

        fun setAttributes(items: List<MNCSndFilterItem>?) =
            apply { attributes.clear(); attributes.addAll(items ?: emptyList()) }

        /**
         * Splits value on commas and drops blank pieces without trimming the rest, giving each
         * item a 0. For example, "a, b,," yields "a" and " b". This reads the value already set,
         * so setValue must come first; if value is null, the attributes are cleared.
         */
        fun setAttributesFromValue() = setAttributes(value?.split(",")?.mapNotNull {
            if (it.isBlank()) null else MNCSndFilterItem(it, 0)
        })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCSndFilter> = object : Parcelable.Creator<MNCSndFilter> {
            override fun createFromParcel(parcel: Parcel): MNCSndFilter = MNCSndFilter(parcel)

            override fun newArray(size: Int): Array<MNCSndFilter?> = arrayOfNulls(size)
        }

        /**
         * Runs init on a fresh Builder and then calls build, so it throws if init leaves title or
         * value unset.
         */
        fun buildSndFilter(init: Builder.() -> Unit): MNCSndFilter {
            val builder = Builder()
            builder.init()

            return builder.build()
        }

        /**
         * Looks up the string resource through the imported string helper each time it is called.
         */
        @JvmStatic
        fun getClusterTitle(): String = string(R.string.ymnc_category_layer_title)
    }
}
