/*
 * Draws a sort header with two toggle buttons, relevance and price low to high. During init each
 * button is styled from the theme and then registered as clickable through eventHub. bindTo
 * selects exactly one button for the given sort type and then applies the slide-driven margin.
 * updateMargin can also be called on its own to shift the bar as slideOffset changes, through a
 * negative bottom margin on the sort container.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

class MNCSimilarProductSortBarViewHolder(parent: ViewGroup, private val theme: MNCTheme): RecyclerView.ViewHolder(
        parent.inflateItemView(R.layout.ymnc_listitem_similar_product_sort_header)
) {

    private val sortContainer: LinearLayout = itemView.findViewById(R.id.ymnc_similar_product_sort_container)

    private val relevantButton: TextView = itemView.findViewById(R.id.ymnc_similar_product_sort_related)
    private val priceButton: TextView = itemView.findViewById(R.id.ymnc_similar_product_sort_price_low_to_high)

    /**
     * Resolved once at construction. It is the full distance the bar slides through updateMargin.
     */
    private val marginBottom = pixelOffset(R.dimen.ymnc_category_similar_sort_margin_bottom)

    init {
        styleSortButton(relevantButton)
        styleSortButton(priceButton)
        eventHub {
            setClickableViews(relevantButton, priceButton)
        }
    }

    /**
     * ColorStateList takes the first matching state set. The empty set matches every state, so it
     * must come after state_selected, giving white text when selected and the link color
     * otherwise.
     */
    private fun styleSortButton(view: TextView) {
        view.setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.WHITE, theme.linkColor)
        ))

        // Tint the first state drawable of the background with the theme's link color
        (view.background as? StateListDrawable)?.apply {
            // Tinting happens only when the background is a StateListDrawable whose constant state
            // is a DrawableContainerState and whose first child is a GradientDrawable. Otherwise
            // the background is left as inflated.
            val state = constantState
            if (state is DrawableContainer.DrawableContainerState) {
                (state.children[0] as? GradientDrawable)?.apply {
                    setColor(theme.linkColor)
                    // The stroke width is 1 pixel, in the same color as the fill.
                    setStroke(1, theme.linkColor)
                }
            }
        }
    }

    fun bindTo(sortType: MNCSimilarProductsSortType, slideOffset: Float) {
        // Any sort type other than Relevant selects the price button.
        if (sortType == MNCSimilarProductsSortType.Relevant) {
            relevantButton.isSelected = true
            priceButton.isSelected = false
        } else {
            relevantButton.isSelected = false
            priceButton.isSelected = true
        }

        // The margin is recomputed on every bind so a recycled header matches the current offset.
        updateMargin(slideOffset)
    }

    fun updateMargin(slideOffset: Float) {
        // If marginBottom is 20, an offset of 0 gives -20, 0.5 gives -10 and 1 gives 0. toInt
        // truncates, so 0.33 gives 6 - 20 = -14.
        val margin = (slideOffset * marginBottom).toInt() - marginBottom

        (sortContainer.layoutParams as FrameLayout.LayoutParams).apply {
            bottomMargin = margin
            sortContainer.layoutParams = this
        }

    }

}
