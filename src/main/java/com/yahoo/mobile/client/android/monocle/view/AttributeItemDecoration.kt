package com.yahoo.mobile.client.android.monocle.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R

/**
 * Spaces the attribute buttons of the horizontal attribute selector: a common margin before the
 * first button and after every button.
 */
internal class AttributeItemDecoration : RecyclerView.ItemDecoration() {

    private val spacing = pixelSize(R.dimen.ymnc_item_common_margin_s)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) spacing else 0
        outRect.right = spacing
    }
}
