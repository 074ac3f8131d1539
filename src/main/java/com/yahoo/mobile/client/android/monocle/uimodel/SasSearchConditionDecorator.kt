/*
 * Adds three custom filter options to a search condition's UI spec, and gives the checkbox of one
 * filter a trailing tag icon. Each filter is built with customField from a display label and a key
 * string. Any other filter gets its checkbox icon and padding cleared.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import androidx.appcompat.widget.AppCompatCheckBox

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.monocle.R

internal object SasSearchConditionDecorator : DefaultSearchConditionDecorator() {
    override fun decorateUiSpec(conditionData: MNCSearchConditionData) {
        val uiSpec = conditionData.uiSpec
        // Appends to the existing list rather than replacing it, so options already on the spec
        // keep their place ahead of these three.
        uiSpec.customFilterOptions = uiSpec.customFilterOptions + listOf(
            MNCUiFilter.buildUiFilter {
                customField("活動", "has_act")
            },
            MNCUiFilter.buildUiFilter {
                customField("券", "camp_redeemable")
            },
            MNCUiFilter.buildUiFilter {
                customField("贈品", "has_gift")
            },
        )
    }

    /**
     * Sets or clears the icon on every call, so a checkbox bound to different options over time
     * only shows what fits the current option.
     */
    override fun decorateFilterOption(checkBox: AppCompatCheckBox, option: FilterOptionData) {
        if (option.filter.id == R.id.ymnc_filter_shipment_fast) { // 超快必賣
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(R.drawable.ymnc_tag_fast_delivery), null)
            checkBox.compoundDrawablePadding = dpInt(3)
        } else {
            // Resetting both icon and padding means a checkbox that earlier showed the
            // fast-shipment tag does not keep it for another option.
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            checkBox.compoundDrawablePadding = 0
        }
    }
}
