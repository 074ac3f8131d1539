/*
 * Shows the products picked for comparison as a horizontal card list with a compare button, and
 * keeps its adapter in step with the shared MNCProductsComparisonManager. appendData adds a
 * product to both unless the limit is reached or the product is already there. Clicking a card
 * removes it from both. While the banner is attached, a local broadcast rebuilds the list from the
 * manager, and attaching reloads the list when the manager has products. The compare button is
 * enabled only when the manager holds two or more products.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.view.utils.SnackbarFactory

class MNCFloatingCompareBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val compareButtonLazy = lazy { findViewById<Button>(R.id.ymnc_srp_compare_products_confirm) }

    /**
     * Holds the cards on screen. Each change is followed by the matching notify call so the list
     * redraws.
     */
    private val adapter = CompareProductsAdapter()

    private val onCompareProductClicked = object : OnViewHolderClickListener {

        override fun onClicked(event: ViewHolderEvent) {
            val viewHolder = event.holder
            // Clicks on items whose data is not an MNCProduct are ignored.
            val product = (viewHolder.getConfiguration().data as? MNCProduct) ?: return

            // Remove compare product card view item in the UI.
            val adapterPosition = viewHolder.adapterPosition
            // A holder whose position is unknown, such as one already removed, reports
            // NO_POSITION, so such a click is dropped rather than removing the wrong item.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            adapter.removeAt(adapterPosition)
            adapter.notifyItemRemoved(adapterPosition)

            // Remove compare product card item in the compare manager.
            MNCProductsComparisonManager.removeProduct(product)
            updateCompareButton()

            // Hide view if product list is empty
            if (adapter.itemCount == 0) {
                // Hides the banner once its last card is removed.
                visibility = View.GONE
            }
        }
    }

    init {
        inflate(context, R.layout.ymnc_floating_compare_products_banner, this)

        // Routes clicks on CompareProductsViewHolder items to onCompareProductClicked.
        eventHub(adapter) {
            this.setOnClickListener(CompareProductsViewHolder::class.java, onCompareProductClicked)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.ymnc_srp_compare_products)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // tint the compare button background with the theme's link color
        val linkColor = MNCThemeBuilder().build(
            context, MonocleEnvironment.config.appProperty
        ).linkColor

        (compareButton.background as StateListDrawable).constantState?.let { state ->
            if (state is DrawableContainer.DrawableContainerState) {
                (state.getChild(1) as GradientDrawable).setColor(linkColor)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // When the manager is empty, the current items are kept as they are.
        if (!MNCProductsComparisonManager.isEmpty()) {
            // The current items are replaced by the manager's products.
            adapter.clear()
            val products = MNCProductsComparisonManager.products
            adapter.addAll(products)
            adapter.notifyDataSetChanged()
            // Update button to match the number of items
            updateCompareButton()
        }

        // Register local broadcast receiver for comparison products
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(productsComparisonReceiver, IntentFilter("action_request_comparsion_products"))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unregisters the receiver registered in onAttachedToWindow, so broadcasts stop reaching a
        // detached banner.
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(productsComparisonReceiver)
        }
    }

    fun setOnStartComparisonListener(listener: OnClickListener) {
        compareButton.setOnClickListener(listener)
    }

    private val compareButton: Button get() = compareButtonLazy.value

    /**
     * Each broadcast on the comparison action triggers a full rebuild through updateViewFromData.
     */
    private val productsComparisonReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateViewFromData()
        }
    }

    /**
     * Rebuilds the whole list from the manager, and shows the banner only when the manager has
     * products.
     */
    fun updateViewFromData() {
        adapter.clear()
        if (!MNCProductsComparisonManager.isEmpty()) {
            visibility = View.VISIBLE
            adapter.addAll(MNCProductsComparisonManager.products)
        } else {
            visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The limit is checked first, so once the limit is reached even a product already in the list
     * brings up the warning. Below the limit, a duplicate is ignored silently. The button state is
     * refreshed in every case.
     */
    fun appendData(product: MNCProduct) {
        // If comparison banner has gotten the max size
        // Show warning text message in the UI.
        if (MNCProductsComparisonManager.isReachLimitedSize()) {
            val message = context.resources.getString(R.string.ymnc_products_comparison_maximum_reached)
            val snackbar = SnackbarFactory(this)
            snackbar.showSnackbar(message, Snackbar.LENGTH_SHORT, SnackbarFactory.GradientType.Warning)

        } else if (!MNCProductsComparisonManager.isProductContains(product)) {
            MNCProductsComparisonManager.addProduct(product)
            // Read before add, itemCount is the new item's index: with two cards, the product is
            // inserted at position 2.
            val position = adapter.itemCount
            adapter.add(product)
            adapter.notifyItemInserted(position)
        }
        updateCompareButton()
    }

    private fun updateCompareButton() {
        // One product leaves the button disabled; two or more enable it.
        compareButton.isEnabled = MNCProductsComparisonManager.productCount >= 2
    }
}
