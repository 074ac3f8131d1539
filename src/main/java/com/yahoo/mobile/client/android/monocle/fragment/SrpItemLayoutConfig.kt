package com.yahoo.mobile.client.android.monocle.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter

/**
 * Manages item spacing and span sizes for grid and single-column layouts.
 */
internal class SrpItemLayoutConfig(
    /** Grid column count (typically 2). */
    private val gridSpanCount: Int = 2,
    /** Card-to-card spacing (12dp default). */
    private val innerSpacing: Int = dpInt(12),
    /** Screen edge spacing (16dp default). */
    private val outerSpacing: Int = dpInt(16),
    /** Top margin for first content row (12dp default). */
    private val firstRowTopMargin: Int = dpInt(12)
) {
    // ========================================
    // Item Decoration
    // ========================================

    /**
     * Creates an ItemDecoration for the given span count.
     */
    fun createItemDecoration(spanCount: Int): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Horizontal and vertical spacing are set separately. Each one writes only its own
                // outRect fields.
                val pos = parent.getChildAdapterPosition(view)
                val adapter = parent.adapter ?: return
                val viewType = adapter.getItemViewType(pos)

                applyHorizontalSpacing(outRect, spanCount, viewType, view)
                applyVerticalSpacing(outRect, spanCount, viewType, adapter, pos)
            }
        }
    }

    // ========================================
    // Span Size Lookup
    // ========================================

    /**
     * Creates a SpanSizeLookup for grid or single-column layout.
     */
    fun createSpanSizeLookup(
        spanCount: Int,
        adapter: RecyclerView.Adapter<*>
    ): GridLayoutManager.SpanSizeLookup {
        // Only a span count of 2 gets the custom lookup, where full-span types take gridSpanCount
        // columns and all others take one. Any other span count gives every item a single span.
        return if (spanCount == 2) {
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = adapter.getItemViewType(position)
                    return if (isFullSpanViewType(viewType)) gridSpanCount else 1
                }
            }
        } else {
            GridLayoutManager.DefaultSpanSizeLookup()
        }
    }

    // ========================================
    // Horizontal Spacing
    // ========================================

    /**
     * Applies horizontal spacing based on view type.
     */
    private fun applyHorizontalSpacing(
        outRect: Rect,
        spanCount: Int,
        viewType: Int,
        view: View
    ) {
        // These types sit edge to edge in every layout. They are checked before the layout
        // branches, so no later branch can add horizontal spacing to them.
        when {
            // No horizontal spacing for these view types
            viewType == ProductListAdapter.VIEW_TYPE_ATTRIBUTE_SELECTOR ||
            viewType == ProductListAdapter.VIEW_TYPE_CATEGORY_BAR ||
            viewType == ProductListAdapter.VIEW_TYPE_CPB_HEADER ||
            viewType == ProductListAdapter.VIEW_TYPE_CPB_PRODUCTS ||
            viewType == ProductListAdapter.VIEW_TYPE_EVENT_BANNER -> {
                outRect.left = 0
                outRect.right = 0
            }

            // Grid layout (2 columns)
            spanCount > 1 -> {
                if (isGridViewType(viewType)) {
                    val lp = view.layoutParams as GridLayoutManager.LayoutParams
                    val column = lp.spanIndex
                    // With innerSpacing 24 and spanCount 2, column 0 gets left 24 and right 12,
                    // and column 1 gets left 12 and right 24. The edge overrides below then
                    // replace the outer sides with outerSpacing, leaving a 12 + 12 = 24 gap
                    // between cards.
                    outRect.left = innerSpacing - column * innerSpacing / spanCount
                    outRect.right = (column + 1) * innerSpacing / spanCount

                    // Apply outer spacing to edge columns
                    if (column == 0) outRect.left = outerSpacing
                    if (column == spanCount - 1) outRect.right = outerSpacing
                } else if (isFullSpanViewType(viewType)) {
                    // Full-span items use outer spacing
                    outRect.left = outerSpacing
                    outRect.right = outerSpacing
                }
                // Other view types get no horizontal spacing
            }

            // Single-column layout
            else -> {
                if (isGridViewType(viewType)) {
                    // Grid items get no horizontal spacing in single-column mode
                    outRect.left = 0
                    outRect.right = 0
                } else if (isFullSpanViewType(viewType)) {
                    // Full-span items use outer spacing
                    outRect.left = outerSpacing
                    outRect.right = outerSpacing
                }
                // Other view types get no horizontal spacing
            }
        }
    }

    // ========================================
    // Vertical Spacing
    // ========================================

    /**
     * Applies vertical spacing based on view type and position.
     */
    private fun applyVerticalSpacing(
        outRect: Rect,
        spanCount: Int,
        viewType: Int,
        adapter: RecyclerView.Adapter<*>,
        position: Int
    ) {
        // No vertical spacing for view type 14
        if (viewType == ProductListAdapter.VIEW_TYPE_ATTRIBUTE_SELECTOR) {
            // Type 14 is checked first, so it never gets vertical spacing, even at position 0.
            outRect.top = 0
            outRect.bottom = 0
            return
        }

        // Grid layout vertical spacing
        if (spanCount > 1) {
            // For the first spanCount positions, only full-span items before this one decide the
            // top margin. For example, with a header at 0, the grid item at 1 gets top 0, while a
            // full-span item at 0 itself gets firstRowTopMargin.
            if (position < spanCount) {
                // First row - check if any preceding full-span items exist
                var hasPrecedingContent = false
                // The scan covers at most spanCount - 1 items, so its cost stays bounded.
                for (i in 0 until position) {
                    val vt = adapter.getItemViewType(i)
                    if (isFullSpanViewType(vt)) {
                        hasPrecedingContent = true
                        break
                    }
                }
                // Add top margin if this is the first content row
                outRect.top = if (!hasPrecedingContent) {
                    // First content in first row: use firstRowTopMargin
                    firstRowTopMargin
                } else {
                    // Content in first row after full-span items: no top margin
                    0
                }
                // Every item in the first spanCount positions gets bottom innerSpacing, whatever
                // its type.
                outRect.bottom = innerSpacing
            } else {
                // Subsequent rows
                when {
                    isFullSpanViewType(viewType) -> {
                        // Full-span items have no top spacing
                        outRect.top = 0
                        outRect.bottom = innerSpacing
                    }
                    isGridViewType(viewType) -> {
                        // Grid items have bottom spacing only
                        outRect.top = 0
                        outRect.bottom = innerSpacing
                    }
                    else -> {
                        // Other view types get no vertical spacing
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            }
        } else {
            // Single-column layout vertical spacing
            if (position == 0) {
                // First item - use firstRowTopMargin
                outRect.top = firstRowTopMargin
                outRect.bottom = innerSpacing
            } else {
                when {
                    isFullSpanViewType(viewType) -> {
                        // Full-span items have no top spacing
                        outRect.top = 0
                        outRect.bottom = innerSpacing
                    }
                    isGridViewType(viewType) -> {
                        // Grid items get no vertical spacing in single-column mode
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                    else -> {
                        // Other view types get no vertical spacing
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            }
        }
    }

    // ========================================
    // View Type Classification
    // ========================================

    /**
     * Full-span view types that always span the full width.
     */
    private fun isFullSpanViewType(viewType: Int): Boolean {
        // The two type sets do not overlap. A type in neither set gets no horizontal spacing from
        // the layout branches and no vertical spacing after the first row.
        return viewType in setOf(
            0, 2, 14, 5, 6, 25, 26, 8, 10, 11, 12, 13, 16, 19
        )
    }

    /**
     * Grid view types that appear in the 2-column grid when spanCount=2.
     */
    private fun isGridViewType(viewType: Int): Boolean {
        return viewType in setOf(
            1, 9, 15, 29, 17, 18, 20, 21, 22, 23, 27, 24
        )
    }

}
