/*
 * Scroll listener that asks for more data near the list's end.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onLoadMoreNeeded] when a scroll shows one of the last [threshold] items of [adapter].
 */
class PreloadTrigger @JvmOverloads constructor(
        private val layoutManager: LinearLayoutManager,
        private val adapter: RecyclerView.Adapter<*>,
        private val threshold: Int = 5,
        private val onLoadMoreNeeded: () -> Unit
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = adapter.itemCount
        // With 20 items and threshold 5 it fires once the last visible position reaches 15, and
        // again on every scroll callback while that holds; an empty adapter never fires.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - threshold) {
            onLoadMoreNeeded()
        }
    }
}
