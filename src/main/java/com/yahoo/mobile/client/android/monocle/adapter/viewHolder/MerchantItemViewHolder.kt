/*
 * Inflates the ymnc_listitem_frp_merchant row and exposes its container, logo, badge, name,
 * rating, counter and like button views for binding code to fill in. Each view is found by id only
 * on its first read. At construction only the row itself and the like button are passed to
 * setClickableViews inside an eventHub block.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.MerchantConstraintLayout

class MerchantItemViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_listitem_frp_merchant)) {

    /**
     * Every lazy below stays unresolved until its property is read. init reads likeButton, so that
     * lookup runs at construction and the others run on demand.
     */
    private val containerLazy = lazy {
        itemView.findViewById<MerchantConstraintLayout>(R.id.ymnc_srp_item_container)
    }
    private val iconViewLazy = lazy {
        itemView.findViewById<MNCUriImageView>(R.id.ymnc_frp_item_logo)
    }
    private val badgeViewLazy = lazy {
        itemView.findViewById<ImageView>(R.id.ymnc_frp_item_logo_badge)
    }
    private val nameViewLazy = lazy {
        itemView.findViewById<TextView>(R.id.ymnc_frp_item_name)
    }
    private val ratingViewLazy = lazy {
        itemView.findViewById<TextView>(R.id.ymnc_frp_item_rating)
    }
    private val counterViewLazy = lazy {
        itemView.findViewById<TextView>(R.id.ymnc_frp_item_counter)
    }
    private val likeButtonLazy = lazy {
        itemView.findViewById<MNCLikeButton>(R.id.ymnc_frp_item_like)
    }

    /**
     * Internal, so unlike the public views below, code outside this module cannot reach the
     * container.
     */
    internal val container: MerchantConstraintLayout by containerLazy
    val iconView: MNCUriImageView by iconViewLazy
    val badgeView: ImageView by badgeViewLazy
    val nameView: TextView by nameViewLazy
    val ratingView: TextView by ratingViewLazy
    val counterView: TextView by counterViewLazy
    val likeButton: MNCLikeButton by likeButtonLazy

    init {
        eventHub {
            // The logo, name, rating, counter and badge views are not passed here, only the row
            // and the like button.
            setClickableViews(*arrayOf(itemView, likeButton))
        }
    }
}
