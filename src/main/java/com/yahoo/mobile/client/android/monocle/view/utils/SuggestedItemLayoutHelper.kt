package com.yahoo.mobile.client.android.monocle.view.utils

import android.text.TextPaint
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out suggested items into rows.
 * @param itemMaxWidthRatioInListMode The max width of items when displaying as list,
 *                                    expressed as ratio of list width.
 * @param itemMaxLinesInListMode The max lines showing for items when displaying as list.
 * @param itemMinWidth The min width for each item in the container view.
 * @param cardHorizontalPadding The horizontal padding of the card.
 * @param itemHorizontalMargin The horizontal margin of each item.
 * @property itemMaxLinesInGridMode The max lines showing for items when displaying as grid.
 */
class SuggestedItemLayoutHelper<T>(
    private val getItemText: (T) -> String,
    private val itemMaxWidthRatioInListMode: Float = 0.5f,
    var itemMaxLinesInGridMode: Int = 5,
    private val itemMaxLinesInListMode: Int = 2,
    private val itemMinWidth: Int = pixelSize(R.dimen.ymnc_suggested_item_min_width),
    private val cardHorizontalPadding: Int = pixelSize(
        R.dimen.ymnc_suggested_items_card_horizontal_padding
    ),
    private val itemHorizontalMargin: Int = pixelSize(
        R.dimen.ymnc_suggested_item_horizontal_margin
    ),
    private val itemHorizontalPadding: Int = pixelSize(
        R.dimen.ymnc_suggested_item_horizontal_padding
    ),
    private val itemStrokeWidth: Int = pixelSize(
        R.dimen.ymnc_suggested_item_stroke_width
    )
) {
    /**
     * itemMaxWidth is the per-item cap in px. visibleItems holds the items of the first maxLines
     * rows, in input order.
     */
    data class LayoutResult<T>(val itemMaxWidth: Int, val visibleItems: List<T>)

    /**
     * rows and currentRow are reused across layout calls, so one helper must not lay out two lists
     * at once.
     */
    private val rows = mutableListOf<List<T>>()
    private val currentRow = mutableListOf<T>()
    private val constraintSet = ConstraintSet()

    private val minItemSlotWidth: Float
        get() = itemMinWidth.toFloat() + (itemHorizontalMargin * 2)

    fun layout(
        cardWidth: Int,
        displayMode: MNCDisplayMode,
        items: List<T>,
        itemTextPaint: TextPaint
    ): LayoutResult<T>? {
        val containerWidthWithoutPadding = cardWidth.toFloat() - (cardHorizontalPadding * 2)
        // If the horizontal padding uses up the whole card width, no layout is computed and null
        // is returned.
        if (containerWidthWithoutPadding <= 0f) {
            return null
        }

        val minItemSlotWidth = minItemSlotWidth
        val maxItemWidth = getMaxItemWidth(containerWidthWithoutPadding, displayMode)

        rows.clear()
        currentRow.clear()

        var remainingWidth = containerWidthWithoutPadding
        items.forEach { item ->
            val text = getItemText(item)
            // Worked example: text 100 px, stroke 2, padding 12 and margin 4 per side give 100 + 2
            // + 24 + 8 = 134 px.
            val itemFitSlotWidth = itemTextPaint.measureText(text) +
                itemStrokeWidth +
                (itemHorizontalPadding * 2) +
                (itemHorizontalMargin * 2)
            // Cap at maxItemWidth first, then raise to the minimum slot. If the minimum exceeds
            // the cap, the minimum wins.
            val itemSlotWidth = min(itemFitSlotWidth, maxItemWidth)
            val roundedUpItemSlotWidth = max(minItemSlotWidth, itemSlotWidth)
            // Uses >=, so a slot that exactly fills the remaining width still starts a new row.
            if (roundedUpItemSlotWidth >= remainingWidth) {
                rows.add(currentRow.toList())
                currentRow.clear()
                remainingWidth = containerWidthWithoutPadding
            }
            currentRow.add(item)
            remainingWidth -= roundedUpItemSlotWidth
        }

        if (currentRow.isNotEmpty()) {
            rows.add(currentRow.toList())
            currentRow.clear()
        }

        val maxLines = getMaxLines(displayMode)
        // Rows past maxLines are dropped. For example, list mode keeps only items from the first 2
        // rows.
        val visibleItems = rows.take(maxLines).flatMap { it }

        // The width is truncated toward zero when converted to Int.
        return LayoutResult(maxItemWidth.toInt(), visibleItems)
    }

    /**
     * Setup ConstraintSet for the given container, including
     *   * Set the title's horizontal bias: centered for grid, at the start otherwise.
     */
    fun setupContainer(containerView: ConstraintLayout, titleViewId: Int, displayMode: MNCDisplayMode) {
        // Cloning copies the container's current constraints, so applyTo changes only the bias set
        // below.
        constraintSet.clone(containerView)

        // set the horizontal bias of title view to 0.5f for items displaying as 'Grid'
        constraintSet.setHorizontalBias(
            titleViewId,
            if (displayMode == MNCDisplayMode.Grid) 0.5f else 0f
        )

        constraintSet.applyTo(containerView)
    }

    fun setupLayoutManager(layoutManager: FlexboxLayoutManager, displayMode: MNCDisplayMode) {
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = if (displayMode == MNCDisplayMode.Grid) {
            JustifyContent.CENTER
        } else {
            JustifyContent.FLEX_START
        }
    }

    private fun getMaxItemWidth(contentWidth: Float, mode: MNCDisplayMode): Float {
        return if (mode == MNCDisplayMode.Grid) {
            contentWidth
        } else {
            // Example: 600 px of content with ratio 0.5 caps each item at 300 px.
            contentWidth * itemMaxWidthRatioInListMode
        }
    }

    private fun getMaxLines(mode: MNCDisplayMode): Int {
        return if (mode == MNCDisplayMode.Grid) {
            itemMaxLinesInGridMode
        } else {
            itemMaxLinesInListMode
        }
    }
}
