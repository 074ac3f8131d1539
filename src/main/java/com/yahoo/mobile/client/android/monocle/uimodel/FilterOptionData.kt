/*
 * Pairs one filter with whether its checkbox shows checked, unchecked by default.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

internal data class FilterOptionData(
        /**
         * Filter data
         */
        val filter: MNCUiFilter,
        /**
         * Checked
         */
        var isChecked: Boolean = false)
