package com.yahoo.mobile.client.android.monocle.view

import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

internal class AttributeOption(
    val viewType: AttributeOptionViewType,
    val filter: MNCUiFilter,
    var isChecked: Boolean = false
) {

    /**
     * Drops everything from the first "(", so "Red (12)" becomes "Red " with the space kept. A
     * name without "(" is returned whole.
     */
    val displayName: String
        get() {
            return filter.name.substringBefore("(")
        }

    val attributeCount: Int?
        get() = filter.attributeCount

    /**
     * isChecked is part of equality and the hash, so toggling it on an option already inside a hash
     * set or map breaks lookups.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is AttributeOption
                && viewType == other.viewType
                && filter == other.filter
                && isChecked == other.isChecked
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        result = 31 * result + filter.hashCode()
        result = 31 * result + (if (isChecked) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AttributeOption(viewType=$viewType, filter=$filter, isChecked=$isChecked)"
    }
}
