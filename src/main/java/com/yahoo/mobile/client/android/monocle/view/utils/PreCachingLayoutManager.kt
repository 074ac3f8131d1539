/*
 * Linear layout manager that lays out extra space beyond the viewport, so items just off screen
 * are prepared before they scroll in.
 */
package com.yahoo.mobile.client.android.monocle.view.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PreCachingLayoutManager(context: Context) : LinearLayoutManager(context) {

    companion object {
        private const val DEFAULT_EXTRA_LAYOUT_SPACE = 600 // in pixel
    }

    var extraLayoutSpace: Int = -1

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // Zero or any negative value, including the initial -1, falls back to 600 pixels.
        return if (extraLayoutSpace > 0) {
            extraLayoutSpace
        } else DEFAULT_EXTRA_LAYOUT_SPACE
    }
}
