/*
 * Inflates the ymnc_dd_merchant layout as a list row and exposes its MerchantDdView and that
 * view's seller. At construction it passes the row and the view's like and more buttons to
 * setClickableViews inside an eventHub block.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.view.MerchantDdView

class MerchantDdViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_dd_merchant)) {

    /**
     * The lookup waits for the first read, but init reads merchantDdView, so it runs during
     * construction anyway.
     */
    private val merchantDdViewLazy = lazy {
        itemView.findViewById<MerchantDdView>(R.id.ymnc_merchant_dd)
    }

    val merchantDdView: MerchantDdView by merchantDdViewLazy

    /**
     * Read from the view each time, so it follows whatever seller the view holds and is null when
     * it holds none.
     */
    val merchant: MNCSeller? get() = merchantDdView.merchant

    init {
        eventHub {
            setClickableViews(*arrayOf(itemView, merchantDdView.likeButton, merchantDdView.moreButton))
        }
    }
}
