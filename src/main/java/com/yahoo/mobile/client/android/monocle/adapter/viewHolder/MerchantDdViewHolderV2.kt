/*
 * Works like MerchantDdViewHolder but inflates ymnc_dd_merchant_v2 and finds a MerchantDdView2
 * under the same ymnc_merchant_dd id. At construction it passes the row and that view's like and
 * more buttons to setClickableViews inside an eventHub block.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.view.MerchantDdView2

class MerchantDdViewHolderV2(parent: ViewGroup) :
    RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_dd_merchant_v2)) {

    private val merchantDdViewLazy = lazy {
        itemView.findViewById<MerchantDdView2>(R.id.ymnc_merchant_dd)
    }

    val merchantDdView: MerchantDdView2 by merchantDdViewLazy

    /**
     * Read again from the view on each access, so it is null whenever the view has no seller set.
     */
    val merchant: MNCSeller? get() = merchantDdView.merchant

    init {
        eventHub {
            setClickableViews(*arrayOf(itemView, merchantDdView.likeButton, merchantDdView.moreButton))
        }
    }
}
