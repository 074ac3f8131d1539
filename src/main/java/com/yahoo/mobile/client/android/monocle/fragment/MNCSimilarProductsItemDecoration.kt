package com.yahoo.mobile.client.android.monocle.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the product cells of the similar-products sheet. Cells at the list's edges keep the edge
 * paddings; the spacing between cells can change while the sheet slides. Rows that span all
 * columns (sort bar, image search entrance) get no offsets.
 */
internal class MNCSimilarProductsItemDecoration(
    private val numColumns: Int,
    private val edgeHorizontalPadding: Int,
    private val edgeVerticalPadding: Int,
    private var horizontalSpacing: Int,
    private var verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    fun setHorizontalSpacing(spacing: Int) {
        horizontalSpacing = spacing
    }

    fun setVerticalSpacing(spacing: Int) {
        verticalSpacing = spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams
        val spanIndex = layoutParams?.spanIndex ?: 0
        val spanSize = layoutParams?.spanSize ?: numColumns
        if (spanSize >= numColumns && numColumns > 1) {
            return
        }
        outRect.left = if (spanIndex == 0) edgeHorizontalPadding else horizontalSpacing / 2
        outRect.right = if (spanIndex + spanSize >= numColumns) edgeHorizontalPadding else horizontalSpacing - horizontalSpacing / 2
        outRect.top = edgeVerticalPadding
        outRect.bottom = verticalSpacing
    }
}
