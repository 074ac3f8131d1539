/*
 * Int version of the range bar; its bounds start from the default price limits in the app's filter
 * configuration, and setRange can replace them later.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment

class RangeSeekBarInt @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : RangeSeekBar<Int>(context, attrs, defStyleAttr) {

    init {
        val filterManagerConfig = MonocleEnvironment.config.appProperty.filterManager
        val dialogInitializer = filterManagerConfig.dialogInitializer
        initValues(dialogInitializer.defaultMinPrice, dialogInitializer.defaultMaxPrice)
    }

    /**
     * Thumbs keep their normalized positions, so the selected values rescale to the new bounds.
     */
    fun setRange(minValue: Int, maxValue: Int) {
        initValues(minValue, maxValue)
    }
}
