/*
 * Keeps a group of RecyclerViews scrolling together, keyed by row position plus one header key.
 * Every registered view shares one touch listener and one scroll listener. A touch-down marks that
 * view as the driver, and only the driver's scroll deltas are replayed through scrollBy onto the
 * other views, limited to the header and the rows that rowsLayoutManager reports as visible. The
 * driver mark is cleared when a scroll settles to idle.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.util.syncScrollingStateTo

internal class TableVsyncHelper {
    companion object {
        /**
         * Header key; it is handled before the visible-range check, so the header always follows.
         */
        const val HEADER_POSITION = -1
    }

    /**
     * One view per key; registering the same key again replaces the earlier map entry.
     */
    private val registeredRecyclerViews = mutableMapOf<Int, RecyclerView>()
    /**
     * Set on touch-down and cleared at scroll idle. Only this view's scrolls propagate, so the
     * scrollBy calls made on the other views do not echo back.
     */
    private var touchedRecyclerView: RecyclerView? = null
    /**
     * While this is null, onScrolled propagates nothing.
     */
    var rowsLayoutManager: LinearLayoutManager? = null

    fun register(position: Int, recyclerView: RecyclerView) {
        // sync this recycler view to an already registered one
        registeredRecyclerViews.values.firstOrNull()?.let {
            // This runs before the new view is put in the map, so the first view ever registered
            // has nothing to sync to.
            it.syncScrollingStateTo(recyclerView)
        }
        registeredRecyclerViews[position] = recyclerView
        recyclerView.addOnScrollListener(onScrollListener)
        recyclerView.addOnItemTouchListener(onItemTouchListener)
    }

    fun registerHeader(recyclerView: RecyclerView) {
        register(HEADER_POSITION, recyclerView)
    }

    fun unregister(position: Int, recyclerView: RecyclerView) {
        registeredRecyclerViews.remove(position)
        recyclerView.removeOnScrollListener(onScrollListener)
        recyclerView.removeOnItemTouchListener(onItemTouchListener)
    }

    fun unregisterHeader(recyclerView: RecyclerView) = unregister(HEADER_POSITION, recyclerView)

    private val onItemTouchListener = object: RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
            // Only the down event sets the driver, so the view where a gesture starts drives the
            // whole gesture.
            if (e.action == MotionEvent.ACTION_DOWN) {
                touchedRecyclerView = recyclerView
            }
            // Returning false never steals the gesture, so the touched view still scrolls
            // normally.
            return false
        }

        override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Detach the touch latch, this recycler view is done scrolling
                touchedRecyclerView = null
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only the recycler view the user is touching drives the others
            if (recyclerView != touchedRecyclerView) {
                return
            }

            // Capture the currently visible positions
            rowsLayoutManager?.let { rowsLayoutManager ->
                val rowCountStart = rowsLayoutManager.findFirstVisibleItemPosition()
                // Example: if rows 3 to 7 are visible, the header and the views at keys 3 through
                // 7 scroll by the same dx and dy, and the view at key 9 stays put.
                val rowCountEnd = rowsLayoutManager.findLastVisibleItemPosition()

                // Bulk scroll all currently visible views
                registeredRecyclerViews.forEach { (position, view) ->
                    val positionVisible = when (position) {
                        // header is always visible
                        HEADER_POSITION -> true
                        // row is visible if it's within the set of visible position
                        else -> rowCountStart <= position && rowCountEnd >= position
                    }

                    // scroll visible rows except the current one
                    if (recyclerView != view && positionVisible) {
                        // These views are not the touched one, so their own onScrolled calls
                        // return early.
                        view.scrollBy(dx, dy)
                    }
                }
            }
        }
    }
}
