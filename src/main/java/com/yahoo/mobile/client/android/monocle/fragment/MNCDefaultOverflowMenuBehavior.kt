package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.configuration
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.payload.MNCPayloadUpdateOverflowMenu
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCOverflowMenuEventListener

/**
 * Helps to show overflow menu from product list.
 *
 * This class is responsible to show/hide menu for one product.
 *
 * @param adapter     [RecyclerView.Adapter] to notify changing of menu visibility.
 */
open class MNCDefaultOverflowMenuBehavior(private val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) : RecyclerView.OnScrollListener(), IMNCOverflowMenuEventListener {

    /**
     * -1 means no menu is shown; kept in step with shownProduct, so at most one product is tracked
     * at a time.
     */
    private var shownPosition = -1

    private var shownProduct: MNCProduct? = null

    /**
     * Hides menu that is currently shown.
     *
     * It's usually called before showing menu for other product.
     */
    fun hideShowingMenu() {
        // Does nothing when no menu is shown.
        shownProduct?.let {
            updateOverflowMenu(it, shownPosition, false)
        }
    }

    /**
     * Updates internal state and triggers show/hide animation of overflow menu.
     *
     * @param product     Suppose to be a corresponding product described by [position].
     * @param position    Item position in the list. `-1` to ignore.
     * @param visible     `true` for showing menu. `false` for hiding menu.
     */
    private fun updateOverflowMenu(product: MNCProduct, position: Int, visible: Boolean) {
        // A -1 position changes neither the product flag nor the tracked state, and notifies
        // nothing.
        if (position == -1) {
            return
        }

        product.isOverflowMenuVisible = visible
        // The payload lets the bound holder update only the menu instead of fully rebinding the
        // item.
        adapter.notifyItemChanged(position, MNCPayloadUpdateOverflowMenu())

        if (visible) {
            shownProduct = product
            shownPosition = position

        } else {
            shownProduct = null
            shownPosition = -1
        }
    }

    /**
     * Gets adapter position from this [View].
     *
     * @return The adapter position or `null` if corresponding item not found.
     */
    protected val View.adapterPosition
        get() = this.getTag(R.id.ymnc_srp_tag_holder_position) as? Int

    /**
     * Gets [MNCProduct] from this [View].
     *
     * @return The product or `null` if corresponding item not found.
     */
    protected val View.product
        get() = this.getTag(R.id.ymnc_srp_tag_product) as? MNCProduct

    /**
     * Overrides must call super, or the tracked shown product drifts from what the list displays.
     */
    @CallSuper
    override fun onOverflowButtonClicked(view: View) {
        showMenuAt(view)
    }

    @CallSuper
    override fun onOverflowCompareClicked(view: View) {
        hideShowingMenu()
    }

    @CallSuper
    override fun onOverflowFeatureClicked(view: View) {
        hideShowingMenu()
    }

    @CallSuper
    override fun onOverflowMaskClicked(view: View) {
        hideShowingMenu()
    }

    @CallSuper
    override fun onOverflowSimilarClicked(view: View) {
        hideShowingMenu()
    }

    @CallSuper
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only a drag hides the menu; settling or idle states leave it open.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            hideShowingMenu()
        }
    }

    /**
     * Shows overflow menu at specific [MNCProduct] from [MNCItemViewHolder].
     *
     * @param holder  [MNCItemViewHolder] contains suppose to show overflow menu.
     */
    fun showMenuAt(holder: MNCItemViewHolder) {
        val product = holder.configuration.data as? MNCProduct
        if (product != null) {
            // If the holder reports -1, updateOverflowMenu ignores it and nothing is shown.
            showMenuAt(holder.adapterPosition, product)
        }
    }

    /**
     * Shows overflow menu at specific [MNCProduct] at [adapterPosition].
     *
     * @param adapterPosition  Item position in the list. `-1` to ignore.
     * @param product          Suppose to be a corresponding product described by [adapterPosition].
     */
    fun showMenuAt(adapterPosition: Int, product: MNCProduct) {
        // Hiding first keeps a single open menu. Reopening the same item sends two change
        // notifications and ends visible.
        hideShowingMenu()
        updateOverflowMenu(product, adapterPosition, true)
    }

    /**
     * Shows overflow menu at specific [MNCProduct] from [View]
     *
     * @param view        [View] contains product suppose to show overflow menu.
     */
    fun showMenuAt(view: View) {
        // Views missing either tag are ignored.
        val product = view.product ?: return
        val adapterPosition = view.adapterPosition ?: return

        showMenuAt(adapterPosition, product)
    }
}
