package com.yahoo.mobile.client.android.monocle.fragment

import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.monocle.R
import kotlin.math.max

/**
 * Class sets the gradient background behind the list and updates it on scroll
 */
class SrpBackgroundBehavior {
    // background gradient
    private val background = drawable(R.drawable.ymnc_page_background).mutate() as GradientDrawable
    private val startColor = color(R.color.ymnc_page_bg_start)
    private val centerColor = color(R.color.ymnc_page_bg_center)
    private val endColor = color(R.color.ymnc_page_bg_end)

    // Color array to set on background. We reuse it while updating the gradient.
    private val colors = intArrayOf(startColor, centerColor, endColor)

    private val scrollListener = object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            // Update background wrt offset
            val offset = max(0f, rv.computeVerticalScrollOffset().toFloat() / rv.height)
            // Fraction of one list height scrolled, clamped to 0..1. For example, 500 px scrolled
            // in a 1000 px list gives 0.5.
            val endRatio = Math.min(offset, 1f)

            // Compute start and mid colors for the new ratio.
            // start: Set color to startColor with endColor blended with it in the endRatio passed
            // center: Set color to centerColor with endColor blended with it in the endRatio passed
            colors[0] = ColorUtils.blendARGB(startColor, endColor, endRatio)
            // At a ratio of 1, start and center both equal endColor, so the gradient is uniform.
            // colors[2] always stays endColor.
            colors[1] = ColorUtils.blendARGB(centerColor, endColor, endRatio)
            // The shared array is set again after each change so the drawable applies the new
            // entries.
            background.colors = colors
        }
    }

    /**
     * Replaces the list's background. Each call adds another scroll listener.
     */
    fun setup(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.background = background
    }
}
