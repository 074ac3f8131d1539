package com.yahoo.mobile.client.android.monocle.view

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

/**
 * Helper class that keeps track of the sticky section headers.
 *
 * @property recyclerView table's RecyclerView for value rows and section dividers
 */
internal class TableStickyHeaderHelper {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var containerView: FrameLayout
    private lateinit var viewHolderFactory: TableViewHolderFactory
    private var stickyPosition: Int = RecyclerView.NO_POSITION

    // kept so it can be reused instead of creating new holders when switching between sections
    private lateinit var sectionHolder: TableViewHolder

    // AdapterDataObserver registered on the table's adapter
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // Only full-dataset changes are handled here; range notifications refresh the header on
        // the next scroll.
        override fun onChanged() {
            stickyPosition = RecyclerView.NO_POSITION
            refreshStickyHeader()
        }
    }

    // OnScrollListener registered on the table's RecyclerView
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            refreshStickyHeader()
        }
    }

    // whether this helper is currently attached to a RecyclerView
    var attached = false

    fun attach(
        recyclerView: RecyclerView,
        containerView: FrameLayout,
        uiSpec: TableUiSpec
    ) {
        this.attached = true
        this.recyclerView = recyclerView
        this.containerView = containerView
        this.viewHolderFactory = uiSpec.viewHolderFactory
        // create the section holder and add it to the sticky container
        sectionHolder = viewHolderFactory.createViewHolder(
            containerView,
            viewHolderFactory.sectionViewType
        )
        // Clearing first keeps exactly one sticky header view in the container when attach is
        // called again on the same container.
        containerView.removeAllViews()
        containerView.addView(sectionHolder.itemView)
        stickyPosition = RecyclerView.NO_POSITION
        // Throws IllegalStateException unless the RecyclerView uses a LinearLayoutManager, because
        // the first-visible-position lookup depends on it.
        layoutManager = when (val lm = recyclerView.layoutManager) {
            is LinearLayoutManager -> lm
            else -> throw IllegalStateException("Not a LinearLayoutManager")
        }
        // listen for model and layout changes
        recyclerView.adapter?.registerAdapterDataObserver(adapterDataObserver)
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun detach() {
        this.attached = false
        recyclerView.adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * Apply the correct translationY for the sticky header. Translates sticky header up if the
     * following section header is coming into view.
     */
    private fun applyStickyHeaderOffset(nextSectionPosition: Int) {
        if (!::sectionHolder.isInitialized) return
        val headerHolder = sectionHolder
        // If the next section is not laid out yet, the current translation is left as it is.
        val nextSectionHolder = recyclerView.findViewHolderForAdapterPosition(nextSectionPosition)
            ?: return
        val pinnedHeaderHeight = headerHolder.itemView.height
        val nextSectionTop = nextSectionHolder.itemView.top
        // Pushes the pinned header up by its overlap with the next section. Example: header height
        // 40, next section top 25 gives translationY -15.
        if (nextSectionTop < pinnedHeaderHeight) {
            sectionHolder.itemView.translationY = (nextSectionTop - pinnedHeaderHeight).toFloat()
        } else {
            sectionHolder.itemView.translationY = 0f
        }
    }

    /**
     * Attempt to bind a new model to the visible sticky header. This method will fail silently if
     * the view holder at [itemPosition] in the adapter is not a valid section header view holder.
     */
    private fun bindStickyHeader(itemPosition: Int) {
        // Same section still on top: skip the rebind and only update the push-up offset.
        if (itemPosition == stickyPosition) {
            // Header is already bound, check if we need to apply offset
            val nextSectionPosition = findNextSectionPosition()
            if (nextSectionPosition != RecyclerView.NO_POSITION) {
                applyStickyHeaderOffset(nextSectionPosition)
            }
            return
        }

        // Typically recycler views automatically call onBind so a caller would do nothing to
        // bind a model to an item view holder. However, in this case the typical list behavior
        // isn't desired so, manually set the sticky header position.
        val adapter = recyclerView.adapter
        if (adapter is TableAdapter) {
            viewHolderFactory.bindViewHolder(sectionHolder, itemPosition, adapter.get(itemPosition))
            stickyPosition = itemPosition
            // A newly bound section starts unshifted; the offset is recomputed on the following
            // refresh.
            sectionHolder.itemView.translationY = 0F
        }
    }

    /**
     * Attempts to refresh the visibility and model of the sticky header.
     */
    private fun refreshStickyHeader() {
        val adapter = recyclerView.adapter
        if (adapter is TableAdapter) {
            // An empty adapter has no section to pin, so the container is hidden rather than
            // showing a stale header.
            if (adapter.itemCount == 0) {
                // Nothing to go sticky, hide the view
                containerView.visibility = View.GONE
                return
            } else {
                containerView.visibility = View.VISIBLE
            }

            // If the current visible position is a valid sticky position mark or unmark as sticky
            val realPosition = findPreviousSectionPosition()
            if (realPosition != RecyclerView.NO_POSITION) {
                bindStickyHeader(realPosition)
            }
        }
    }

    /**
     * Gets the position of the closest section at or above the first visible item, will return
     * [RecyclerView.NO_POSITION] if none were found.
     */
    private fun findPreviousSectionPosition(): Int {
        // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out; clamping
        // to 0 keeps the downward scan in range.
        val topPosition = max(0, layoutManager.findFirstVisibleItemPosition())
        val adapter = recyclerView.adapter
        if (adapter is TableAdapter) {
            val stickyViewType = viewHolderFactory.sectionViewType
            // Walks up from the top row, so the cost grows with the distance to the previous
            // section.
            for (i in topPosition downTo 0) {
                if (adapter.getItemViewType(i) == stickyViewType) {
                    return i
                }
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Gets the next sticky position.
     */
    private fun findNextSectionPosition(): Int {
        // With no header bound yet there is no reference point for finding the following section.
        if (stickyPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }

        val adapter = recyclerView.adapter
        if (adapter is TableAdapter) {
            val sectionViewType = viewHolderFactory.sectionViewType
            for (i in stickyPosition + 1 until adapter.itemCount) {
                if (adapter.getItemViewType(i) == sectionViewType) {
                    return i
                }
            }
        }
        return RecyclerView.NO_POSITION
    }
}
