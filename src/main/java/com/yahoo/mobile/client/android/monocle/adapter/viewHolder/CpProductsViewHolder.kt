/*
 * Shows one cross-property backfill section: a title naming the other property, an optional "see
 * all" button and a horizontal nested list of that property's products. Construction wires the
 * list's layout manager, adapter, edge decoration and scroll relay, and registers the button and
 * nested list with the listing config. bindTo runs on each binding and resets the title, button
 * and product data. It then either restores a scroll state saved earlier through
 * getSavedInstanceState or returns to the first item.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.graphics.Rect
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.config
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.CpProductAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class CpProductsViewHolder(parent: ViewGroup, theme: MNCTheme) :
    RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_cross_property_backfill)) {
    val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_cpb_title) }
    private val seeAllButton by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_cpb_seeall) }
    private val productsView by lazy { itemView.findViewById<RecyclerView>(R.id.ymnc_srp_cpb_product_list) }

    // Listener notified of scroll state changes of the product list
    var onScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Returns the layout manager state of the product list
     */
    fun getSavedInstanceState(): Parcelable? {
        // This is null only if the list has no layout manager. init always sets a
        // LinearLayoutManager.
        return productsView.layoutManager?.onSaveInstanceState()
    }

    init {
        productsView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        productsView.adapter = CpProductAdapter(theme)
        productsView.addItemDecoration(LeftOffsetDecoration())
        // The relay reads onScrollListener on every state change, so it can be assigned later.
        // While it is null, events are dropped.
        productsView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                onScrollListener?.onScrollStateChanged(recyclerView, newState)
            }
        })
        seeAllButton.setTextColor(theme.linkColor)
        config {
            eventHub.setClickableViews(seeAllButton)
            nestedRecyclerViews = listOf(productsView)
        }
    }

    /**
     * Bind data to view holder
     * @param conditionData: the [MNCSearchConditionData] instance of base product
     * @param trackingParams: the [MNCTrackingParams] instance
     * @param productProperty:the [MNCProperty] instance of cp property
     * @param cpSearchResult: search result of products of cp property
     * @param restoreState: the layout state of cp property
     */
    fun bindTo(
        conditionData: MNCSearchConditionData,
        trackingParams: MNCTrackingParams,
        productProperty: MNCProperty,
        cpSearchResult: MNCSearchResult?,
        restoreState: Parcelable?
    ) {
        val titleStr =
            string(R.string.ymnc_cross_property_backfill_from, productProperty.propertyName)
        val titleSpan = SpannableString(titleStr)
        // The grey span covers characters 0 up to productProperty.name.length of the formatted
        // title. That length must not exceed titleStr's length, because setSpan rejects
        // out-of-range indexes.
        titleSpan.setSpan(
            ForegroundColorSpan(color(R.color.ymnc_grey)),
            0,
            productProperty.name.length,
            0
        )
        titleView.text = titleSpan
        // "See all" is only offered when there are more than 20 results
        if (cpSearchResult != null && cpSearchResult.total > 20) {
            seeAllButton.visibility = View.VISIBLE
            seeAllButton.setText(R.string.ymnc_cross_property_backfill_all)
            // The property is stored under the button's ymnc_srp_tag_cpb_property tag, where it
            // can be read back from the clicked view.
            seeAllButton.setTag(R.id.ymnc_srp_tag_cpb_property, productProperty)
        } else {
            // INVISIBLE keeps the button's layout space, unlike GONE.
            seeAllButton.visibility = View.INVISIBLE
        }
        // With a null result the adapter keeps the data from this recycled holder's previous
        // binding.
        if (cpSearchResult != null) {
            (productsView.adapter as CpProductAdapter).setData(
                productProperty,
                cpSearchResult,
                conditionData,
                trackingParams
            )
        }
        // Bind the state for specific cpProductViewHolder
        if (restoreState != null) {
            productsView.layoutManager?.onRestoreInstanceState(restoreState)
        } else {
            // Without a saved state, a recycled holder could still show another section's scroll
            // offset, so the list returns to item 0.
            productsView.scrollToPosition(0)
        }
    }

    /**
     * Adds a left margin before the first product and a right margin after the last. Middle items
     * keep the default offsets.
     */
    class LeftOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildPosition(view)
            // In a one-item list, position 0 takes this branch first, so the single item gets only
            // the left margin.
            if (position == 0) {
                outRect.left = view.context.resources
                    .getDimensionPixelOffset(R.dimen.ymnc_item_backfill_left_margin)
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect.right = view.context.resources
                    .getDimensionPixelOffset(R.dimen.ymnc_item_backfill_end_item_left_margin)
            }
        }
    }
}
