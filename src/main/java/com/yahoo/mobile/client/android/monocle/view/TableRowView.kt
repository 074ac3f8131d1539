/*
 * Shows one table row: a fixed-width title slot beside a horizontal RecyclerView of cells, which
 * can be hidden or shown with an animation. setData must run first, because it stores the row
 * index, row data, UI spec and vsync helper that notifyTitleChanged and the attach/detach hooks
 * read later. The title holder is built once by the spec's factory and rebound in place.
 * Visibility changes drive two ValueAnimators, one for the cells' height and one for the row's
 * alpha, each cancelled before a new change so only one pair runs at a time.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.R

internal class TableRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy lookups, because property initializers run before the init block inflates the layout,
     * so an eager findViewById here would find nothing.
     */
    private val rowContainerLazy = lazy { findViewById<ConstraintLayout>(R.id.ymnc_table_row_container) }
    private val titleContainerLazy = lazy { findViewById<FrameLayout>(R.id.ymnc_table_row_title_container) }
    private val dividerViewLazy = lazy { findViewById<View>(R.id.ymnc_table_row_divider) }
    private val itemsRecyclerViewLazy = lazy { findViewById<RecyclerView>(R.id.ymnc_table_row_items_recycler_view) }

    private val rowContainer by rowContainerLazy
    private val titleContainer by titleContainerLazy
    private val dividerView by dividerViewLazy
    private val itemsRecyclerView by itemsRecyclerViewLazy

    private val itemAdapter = TableRowItemAdapter()
    private val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
    private val configurableAdapter = DefaultConfigurableAdapter()

    private var rowPosition: Int? = null
    private var vsyncHelper: TableVsyncHelper? = null
    private var titleViewHolder: TableViewHolder? = null
    private var rowData: TableRowData? = null
    private var uiSpec: TableUiSpec? = null

    /**
     * Filled on the first read of fullExpandedHeight and reused by every later expand animation;
     * nothing in this class clears it.
     */
    private var cachedFullExpandedHeight: Int? = null
    private var itemsHeightAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null

    /**
     * Exposed so TableRowViewHolder can register this inner list as a nested RecyclerView.
     */
    val clickableRecyclerView: RecyclerView
        get() = itemsRecyclerView

    /**
     * Measures the cells at WRAP_CONTENT height, capped at the screen width with unbounded height,
     * to find the height an expand animation should end at. It returns 0 without caching if the
     * layout params are not ConstraintLayout params. As a side effect it leaves the RecyclerView's
     * params at WRAP_CONTENT until the height animator's first frame overwrites them.
     */
    private val fullExpandedHeight: Int
        get() {
            cachedFullExpandedHeight?.let {
                return it
            }
            val layoutParams = itemsRecyclerView.layoutParams as? ConstraintLayout.LayoutParams ?: return 0

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemsRecyclerView.layoutParams = layoutParams

            val parentWidth = resources.displayMetrics.widthPixels
            itemsRecyclerView.measure(
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.UNSPECIFIED
            )
            return itemsRecyclerView.measuredHeight.also { cachedFullExpandedHeight = it }
        }

    init {
        inflate(context, R.layout.ymnc_view_table_row, this)

        itemsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemsRecyclerView.adapter = itemAdapter
        itemsRecyclerView.addItemDecoration(dividerDecoration)
    }

    /**
     * Rebinding a recycled row replaces all of its state. Visibility is applied without animation,
     * so a reused view takes its new row's height at once.
     */
    fun setData(rowPosition: Int, rowData: TableRowData, uiSpec: TableUiSpec, vsyncHelper: TableVsyncHelper) {
        this.rowData = rowData
        this.uiSpec = uiSpec
        this.rowPosition = rowPosition
        this.vsyncHelper = vsyncHelper

        (titleContainer.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.width = uiSpec.rowTitleWidth
            titleContainer.layoutParams = params
        }
        bindTitle(rowPosition, rowData, uiSpec)

        itemsRecyclerView.contentDescription = "MNCTableRowRecyclerView#$rowPosition"

        dividerView.setBackgroundColor(uiSpec.dividerColor)
        (dividerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.width = uiSpec.dividerSize
            dividerView.layoutParams = params
        }

        dividerDecoration.setDrawable(uiSpec.createDividerDrawable())

        // set itemAdapter data
        itemAdapter.apply {
            this.uiSpec = uiSpec
            this.rowPosition = rowPosition
            // Replaces the items rather than appending to them, so cells from the row this view
            // last showed do not remain.
            clear()
            addAll(rowData.rowItems)
            notifyDataSetChanged()
        }

        updateVisible(rowData.visible, animated = false)
    }

    fun notifyItemChanged(itemPosition: Int, payload: Any? = null) {
        itemAdapter.notifyItemChanged(itemPosition, payload)
    }

    /**
     * Throws IllegalStateException if called before setData has stored the row index, data and
     * spec.
     */
    fun notifyTitleChanged() {
        bindTitle(
            checkNotNull(rowPosition) { "rowPosition is null" },
            checkNotNull(rowData) { "rowData is null" },
            checkNotNull(uiSpec) { "uiSpec is null" }
        )
    }

    /**
     * Cells after the removed one shift left, so they are rebound too. With 5 cells, removing
     * column 1 gives a range of (1, 5 - 1 - 1 = 3), which covers the cells now at positions 1 to
     * 3.
     */
    fun removeColumn(columnPosition: Int) {
        val oldSize = itemAdapter.itemCount
        itemAdapter.run {
            removeAt(columnPosition)
            notifyItemRemoved(columnPosition)
            notifyItemRangeChanged(columnPosition, oldSize - columnPosition - 1)
        }
    }

    /**
     * Returns without doing anything if the RecyclerView's params are not ConstraintLayout params.
     * Showing grows the height from 0 to fullExpandedHeight over 200 ms, then fades the alpha from
     * 0 to 1 over the next 100 ms. Hiding first fades the alpha out over 100 ms, then shrinks the
     * height from its current value to 0 over 200 ms. Both paths take 300 ms.
     */
    fun updateVisible(visible: Boolean, animated: Boolean) {
        val layoutParams = itemsRecyclerView.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // Stops any running change so two animators do not fight over the height or alpha. A hide
        // that starts mid-expand begins from whatever height the RecyclerView has reached.
        itemsHeightAnimator?.cancel()
        alphaAnimator?.cancel()

        if (!animated) {
            rowContainer.alpha = 1F
            rowContainer.postInvalidateOnAnimation()
            layoutParams.height = if (visible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            itemsRecyclerView.layoutParams = layoutParams
            return
        }

        val endHeight: Int
        val alphaStartDelay: Long
        val beginHeight: Int
        val heightStartDelay: Long
        val beginAlpha: Float
        val endAlpha: Float
        if (visible) {
            endHeight = fullExpandedHeight
            heightStartDelay = 0L
            beginHeight = 0
            alphaStartDelay = HEIGHT_ANIM_DURATION
            beginAlpha = 0F
            endAlpha = 1F
        } else {
            endHeight = 0
            heightStartDelay = ALPHA_ANIM_DURATION
            beginHeight = itemsRecyclerView.height
            alphaStartDelay = 0L
            beginAlpha = 1F
            endAlpha = 0F
        }

        val itemsHeightAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = heightStartDelay
            duration = HEIGHT_ANIM_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val percent = it.animatedValue as Float
                // The interpolator shapes percent. For example, hiding from a height of 120 at
                // percent 0.5 gives 120 + (0 - 120) * 0.5 = 60.
                layoutParams.height = (beginHeight + (endHeight - beginHeight) * percent).toInt()
                itemsRecyclerView.layoutParams = layoutParams
            }
        }.also { this.itemsHeightAnimator = it }
        itemsHeightAnimator.start()

        val alphaAnimator = ValueAnimator.ofFloat(beginAlpha, endAlpha).apply {
            startDelay = alphaStartDelay
            duration = ALPHA_ANIM_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                rowContainer.alpha = it.animatedValue as Float
                rowContainer.postInvalidateOnAnimation()
            }
        }.also { this.alphaAnimator = it }
        // Only the show path delays the fade, so its alpha is set to 0 before the height grows;
        // otherwise the cells would appear at full opacity while expanding.
        if (alphaStartDelay > 0L) {
            rowContainer.alpha = beginAlpha
            postInvalidateOnAnimation()
        }
        alphaAnimator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only registers once setData has supplied a row index and helper, keyed by that index
        // with this row's RecyclerView.
        rowPosition?.let { vsyncHelper?.register(it, itemsRecyclerView) }
    }

    override fun onDetachedFromWindow() {
        // Unregisters with the same index used at attach time, before the view leaves the window.
        rowPosition?.let { vsyncHelper?.unregister(it, itemsRecyclerView) }
        super.onDetachedFromWindow()
    }

    /**
     * The title holder is created, added to the container and configured only once per view. Later
     * calls just rebind it at position 0, since a row has a single title.
     */
    private fun bindTitle(rowPosition: Int, data: TableRowData, uiSpec: TableUiSpec) {
        val rowTitleData = data.rowTitleData
        val factory = uiSpec.viewHolderFactory
        val titleVHType = factory.rowTitleViewType
        var titleVH = titleViewHolder
        if (titleVH == null) {
            // init title view holder and config
            titleVH = factory.createViewHolder(this, titleVHType)
            titleContainer.removeAllViews()
            titleContainer.addView(titleVH.itemView)
            titleViewHolder = titleVH
            configurableAdapter.configuration.applyTo(titleVH)
        }

        // Set before the factory binds, so binding sees this row's index and data.
        titleVH.rowPosition = rowPosition
        titleVH.setData(0, rowTitleData)

        // bind data to title view holder
        factory.bindViewHolder(
            holder = titleVH,
            position = 0,
            data = rowTitleData
        )
    }

    companion object {
        /**
         * These delays chain the two animations: each one's duration is used as the start delay of
         * the other.
         */
        private const val ALPHA_ANIM_DURATION = 100L
        private const val HEIGHT_ANIM_DURATION = 200L
    }
}
