/*
 * Shows the last visible product's position and the total result count in an overlay while a
 * product grid scrolls, then fades the overlay out. setup installs the scroll listener and
 * setTotalCount supplies the total. Each scroll fades the view in if it is hidden and rewrites the
 * text, and a Handler posts the delayed fade-out. The visibility and the fadingOut flag together
 * decide whether a scroll may show the view again, and nothing appears until setup has run and a
 * positive total is set.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.LoadingMoreAdapter
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * A smart floating view displaying the current search result count update
 */
class MNCFloatingPagination @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
    /**
     * Read from the floatingPaginationDisplayMillis attribute, defaulting to 2000; it is how long
     * the view stays fully shown after fading in before the fade-out starts.
     */
    private val displayMillis: Long
    private val countView: TextView
    private val handler = Handler()
    /**
     * Starts at -1 so show refuses to display anything until setTotalCount provides a positive
     * value.
     */
    private var totalCount = -1
    private var lastVisibleItem = 0
    private var layoutManager: GridLayoutManager? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            with(layoutManager) {
                if (this != null) {
                    // With no layout manager (before setup) or an adapter that is not a
                    // ProductListAdapter, the scroll changes nothing.
                    val adapter = recyclerView.adapter as? ProductListAdapter
                    // Walks positions from the last visible one down to 0 and takes the first
                    // product row, so non-product rows at the bottom are skipped; if no row
                    // qualifies, neither visibility nor text changes.
                    if (adapter != null) {
                        // Item view type 1 marks a product row
                        val lastVisibleProduct: MNCProduct? = (findLastVisibleItemPosition() downTo 0)
                            .map { Pair(adapter[it], adapter.getItemViewType(it)) }
                            .filter { it.first is MNCProduct && it.second == LoadingMoreAdapter.VIEW_TYPE_ITEM }
                            .map { it.first as MNCProduct }
                            .firstOrNull()
                        if (lastVisibleProduct != null) {
                            // show only fades in a hidden view, so while the view is already
                            // visible a scroll just rewrites the text and does not postpone the
                            // pending fade-out.
                            show(true)
                            // The index is shifted by one for display, e.g. a product with
                            // indexOfProducts 19 is shown as 20 against the total.
                            setLastVisibleItem(lastVisibleProduct.indexOfProducts + 1)
                        }
                    }
                }
            }
        }
    }
    /**
     * True from the start of a fade-out until its animation ends, so a scroll during the fade
     * cannot restart the fade-in; the view must go fully hidden first.
     */
    private var fadingOut = false

    init {
        View.inflate(context, R.layout.ymnc_floating_pagination, this)
        context.obtainStyledAttributes(attrs, R.styleable.MNCFloatingPagination).apply {
            try {
                displayMillis = getInt(R.styleable.MNCFloatingPagination_floatingPaginationDisplayMillis, 2000).toLong()
            } finally {
                recycle()
            }
        }
        countView = findViewById(R.id.ymnc_floating_pagination_text)
    }

    private fun setLastVisibleItem(index: Int) {
        lastVisibleItem = index
        updateCountText()
    }

    private fun updateCountText() {
        // Called whenever either number changes, so the text is current even while the view is
        // hidden.
        countView.text = string(R.string.ymnc_floating_pagination, lastVisibleItem, totalCount)
    }

    override fun onDetachedFromWindow() {
        // Drops the pending delayed fade-out so it does not run after the view leaves the window.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
        updateCountText()
    }

    /**
     * The listener queries the layout manager passed here, not one read from the RecyclerView.
     */
    fun setup(recyclerView: RecyclerView, layoutManager: GridLayoutManager) {
        this.layoutManager = layoutManager
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun show(autoHide: Boolean) {
        if (visibility != View.VISIBLE && !fadingOut) {
            if (totalCount <= 0) {
                return
            }
            // Visibility is set before the alpha animation so the fade-in runs on a visible view.
            visibility = View.VISIBLE
            fadeIn(autoHide)
        }
    }

    private fun scheduleHide() {
        // Clearing first keeps at most one fade-out pending, the latest one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ fadeOut() }, displayMillis)
    }

    private fun fadeOut() {
        fadingOut = true
        animate()
                .alpha(0f)
                .setDuration(animationDuration.toLong())
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Only when the animation ends does the view go GONE and the flag clear,
                        // which lets the next scroll show it again.
                        visibility = GONE
                        fadingOut = false
                    }
                })
    }

    private fun fadeIn(autoHide: Boolean) {
        animate()
                .alpha(1f)
                .setDuration(animationDuration.toLong())
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The timer starts once the fade-in has finished, so the view stays fully
                        // opaque for displayMillis.
                        if (autoHide) {
                            scheduleHide()
                        }
                    }
                })
    }
}
