/*
 * Applies a ProductAdsPresentSpec to an item holder; a null field leaves that part of the view as
 * it is.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

internal class ProductAdsPresenter(private val spec: ProductAdsPresentSpec) {
    fun bindTo(holder: MNCItemViewHolder) {
        // The colour is used only when the item view is a CardView, and the drawable only when it
        // is a FrameLayout. CardView is itself a FrameLayout, so a card can take either.
        spec.highlightBgColor?.let {
            (holder.itemView as? CardView)?.setCardBackgroundColor(it)
        }
        spec.highlightBgDrawableResId?.let {
            (holder.itemView as? FrameLayout)?.setBackgroundResource(it)
        }
        holder.priorityTag?.let { priorityTagView ->
            val priorityTagSpec = spec.priorityTagSpec
            if (priorityTagSpec != null) {
                ProductTagPresenter(priorityTagSpec).bindTo(priorityTagView)
                priorityTagView.visibility = View.VISIBLE
            } else {
                priorityTagView.visibility = View.GONE
            }
        }
    }
}
