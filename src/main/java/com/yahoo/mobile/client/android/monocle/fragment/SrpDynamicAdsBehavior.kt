package com.yahoo.mobile.client.android.monocle.fragment

import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageAdapter
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import kotlin.math.max

/**
 * Rotates ads artwork as user scrolls through the list.
 *
 * When the scroll is slow enough, or has moved far enough since the last update, the image
 * carousel of every visible ad is moved to a position derived from how far its item has moved
 * since it was first seen.
 *
 * @param minDistance the distance in px the scroll has to go before the ads update; also the
 *   lower bound of the distance between two carousel positions.
 * @param percentageToMove the share of the screen height between two carousel positions.
 * @param minYPerMillis the speed in px/millis below which the ads update is allowed.
 */
class SrpDynamicAdsBehavior(
    private val adapter: ProductListAdapter,
    private val minDistance: Int = dpInt(45),
    private val percentageToMove: Float = 0.08f, // 8% of screenHeight
    private val minYPerMillis: Float = 0.8f
) : RecyclerView.OnScrollListener() {
    /**
     * Sum of all dy values received, not the list's real scroll offset.
     */
    private var scrollOffset = 0
    private var lastCheckOffset = 0
    private var lastTimeMillis = -1L
    private val positionsByProduct: MutableMap<String, Int> = mutableMapOf()
    private val screenHeight = ContextRegistry.applicationContext.resources.displayMetrics.heightPixels

    /**
     * The larger of minDistance and 8% of the screen height. For example, on a 2000 px screen, 8%
     * is 160 px; that is used if minDistance is smaller.
     */
    inline private val threshold: Int
        get() = max(minDistance, (screenHeight * percentageToMove).toInt())

    private fun shouldUpdateAds(dy: Int): Boolean {
        val speed = computeSpeed(dy)
        // computeSpeed returns -1 when no time has passed, which also counts as slow.
        return speed < minYPerMillis || // scrolling slowly enough
            // moved far enough since the last update
            (lastCheckOffset > 0 && Math.abs(scrollOffset - lastCheckOffset) > minDistance)
    }

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        scrollOffset += dy

        if (shouldUpdateAds(dy)) {
            updateAds(rv)
            lastCheckOffset = scrollOffset
        }
    }

    private fun updateAds(view: RecyclerView) {
        val listHeight = view.height
        // touch the visible ones
        adapter.adsViewHolders.forEach {
            val imageRv = it.imageRecyclerView
            val adapter = imageRv.adapter as? MNCProductImageAdapter
            if (adapter != null && adapter.itemCount > 1) {
                val product = getConfiguration(it).data as? MNCProduct

                if (product != null) {
                    val top = it.itemView.y.toInt()
                    // check that the image of the element lies within the list
                    val inRange = top.isWithinRange(listHeight - imageRv.height)

                    if (inRange) {
                        val position = getOrStorePosition(it, product, top)

                        // given the new top, obtain the next position
                        val next = nextPosition(position, top, adapter.itemCount)

                        // A negative currentPosition is treated as 0.
                        if (Math.max(0, adapter.currentPosition) != next) {
                            it.imageIndicator.postInvalidateOnAnimation()
                            imageRv.scrollToPosition(next)
                            imageRv.postInvalidateOnAnimation()
                            adapter.currentPosition = next
                        }
                    }
                }
            }
        }
    }

    private fun computeSpeed(dy: Int): Float {
        val currentTimeMillis = System.currentTimeMillis()
        // The first call (lastTimeMillis -1) measures from 0, so the speed is near 0 and an update
        // happens.
        val delta = currentTimeMillis - Math.max(0, lastTimeMillis)
        return if (delta > 0L) {
            // Long division truncates. For example, 30 px in 40 ms gives 0, so anything under 1
            // px/ms passes the 0.8 limit.
            lastTimeMillis = currentTimeMillis
            (Math.abs(dy) / delta).toFloat()
        } else {
            -1f // no speed
        }
    }

    private fun nextPosition(
        position: Int,
        top: Int,
        itemCount: Int
    ): Int = (Math.abs(position - top) / threshold) % itemCount

    private fun getOrStorePosition(it: MNCGridItemViewHolder, product: MNCProduct, top: Int): Int {
        // The key joins product id and layout position. The first in-range top is kept for that
        // key.
        return positionsByProduct.getOrPut("${product.id}${it.getLayoutPosition()}") { top }
    }

    /**
     * This method checks if the current int is between a positive number and the limit this
     * object is checked against
     * @param limit - the upper limit this element needs to be under.  This is used because only
     *   visible views can be taken into account
     */
    private fun Int.isWithinRange(
        limit: Int
    ): Boolean = 1 <= this && limit > this
}
