package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

import java.lang.ref.WeakReference

import kotlin.jvm.JvmOverloads

/**
 * A indicator view widget for [RecyclerView] that shows the items in view.
 */
class MNCRecyclerViewIndicator
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val indicatorDrawable: Drawable by lazy {
        indicatorDrawableOf(context)
    }

    private val videoDrawable: Drawable by lazy {
        videoDrawableOf(context)
    }

    // Held weakly so this indicator does not keep the RecyclerView alive.
    private var recyclerViewRef: WeakReference<RecyclerView>? = null
    private var showVideoIndicator: Boolean = false

    private var separatorWidth: Int = pixelOffset(R.dimen.ymnc_item_multiimage_indicator_separator_width)
    private var selectedColor = Color.BLACK

    private var scrollListener: RecyclerView.OnScrollListener? = null

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Redraws, and forwards to onScrollListener, only when scrolling settles, not on every
            // scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollListener?.onScrollStateChanged(recyclerView, newState)
                postInvalidateOnAnimation()
            }
        }
    }

    /**
     * Listener notified when the [RecyclerView] scroll state becomes idle,
     * receiving the [RecyclerView] and the scroll state
     */
    fun setOnScrollListener(listener: RecyclerView.OnScrollListener?) {
        scrollListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until a RecyclerView with a LinearLayoutManager is set up.
        recyclerViewRef?.get()?.let { recyclerView ->
            (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                val drawableWidth = indicatorDrawable.intrinsicWidth
                val drawableHeight = indicatorDrawable.intrinsicHeight
                val itemCount = recyclerView.adapter?.itemCount ?: 0
                // NO_POSITION (-1) when no item is fully visible, so then no dot is highlighted.
                val visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()

                // Centers the row horizontally. For example, width 200, dot width 10, 5 items and
                // separator 6 give (200 - 50 - 24) / 2 = 63.
                val startX = (measuredWidth - drawableWidth * itemCount - separatorWidth * (itemCount - 1)) / 2
                val startY = (measuredHeight - drawableHeight) / 2

                for (index in 0 until itemCount) {
                    // With the video indicator on, only the first item uses the video drawable.
                    val drawable = if (showVideoIndicator && index == 0) videoDrawable else indicatorDrawable
                    val left = startX + index * (drawableWidth + separatorWidth)
                    drawable.setBounds(left, startY, left + drawableWidth, startY + drawableHeight)
                    if (index == visiblePosition) {
                        // The filter is reset for every unselected item because the same drawable
                        // is reused for each dot.
                        drawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP)
                    } else {
                        drawable.clearColorFilter()
                    }

                    drawable.draw(canvas)
                }
            }
        }
    }

    // Invalidates only when the value actually changes.
    fun setShowVideoIndicator(show: Boolean) {
        if (showVideoIndicator != show) {
            showVideoIndicator = show
            postInvalidateOnAnimation()
        }
    }

    fun setTheme(theme: MNCTheme) {
        selectedColor = theme.linkColor
    }

    // A null RecyclerView is ignored and any earlier reference is kept.
    fun setupWithRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView != null) {
            recyclerViewRef = WeakReference(recyclerView)
            recyclerView.addOnScrollListener(recyclerScrollListener)
        }
    }
}

/**
 * One page dot of the image indicator.
 */
private fun indicatorDrawableOf(context: Context): Drawable =
    requireNotNull(ContextCompat.getDrawable(context, R.drawable.ymnc_indicator_dot))

/**
 * The mark standing for the video page of the image indicator.
 */
private fun videoDrawableOf(context: Context): Drawable =
    requireNotNull(ContextCompat.getDrawable(context, R.drawable.ymnc_indicator_video))
