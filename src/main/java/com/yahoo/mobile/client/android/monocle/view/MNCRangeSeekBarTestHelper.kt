package com.yahoo.mobile.client.android.monocle.view

import android.view.View

import androidx.annotation.VisibleForTesting

/**
 * A helper to query the hidden properties in [RangeSeekBarInt]
 */
@VisibleForTesting
class MNCRangeSeekBarTestHelper(private val view: View) {

    /**
     * Return the priceRangeInt from [RangeSeekBarInt]
     */
    val priceRangeInt : Pair<Int, Int>
        get() {
            // Throws ClassCastException unless the wrapped view is a RangeSeekBarInt.
            val seekBarInt = view as RangeSeekBarInt
            return seekBarInt.selectedMinValue to seekBarInt.selectedMaxValue
        }
}
