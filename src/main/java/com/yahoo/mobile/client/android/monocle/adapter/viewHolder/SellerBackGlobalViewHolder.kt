/*
 * Holds a row from its own layout with two TextViews, a button and a result count. Both views are
 * public so an adapter can fill them. At construction the button is passed to setClickableViews
 * inside the eventHub block.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R

class SellerBackGlobalViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        inflateItemView(parent, R.layout.ymnc_listitem_srp_seller_back_global)
    ) {

    val backGlobalButton: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_seller_global_search_button) }
    /**
     * Nothing in this class sets this view's text; the code that binds the row writes the count.
     */
    val globalResult: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_seller_global_result_count) }

    // Runs after the lazy views above are set up, since it reads backGlobalButton
    init {
        eventHub { setClickableViews(backGlobalButton) }
    }

}
