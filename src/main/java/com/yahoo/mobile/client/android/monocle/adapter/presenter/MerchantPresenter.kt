/*
 * Fills a merchant row's views from one MNCMerchantPresentSpec. The name, product count, logo,
 * merchant data and like-button tag are written on every bind, while the rating and badge views
 * are shown or hidden each time. bindTo returns the same holder it was given.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantItemViewHolder

internal class MerchantPresenter(private val spec: MNCMerchantPresentSpec) {
    fun bindTo(holder: MerchantItemViewHolder): MerchantItemViewHolder = with(holder) {
        nameView.text = spec.name

        // A null or empty rating hides the view instead of showing blank text.
        if (!spec.rating.isNullOrEmpty()) {
            ratingView.text = spec.rating
            ratingView.visibility = View.VISIBLE
        } else {
            ratingView.visibility = View.GONE
        }

        iconView.loadImage(spec.logo)

        val badgeResId = spec.badgeIconResId
        if (spec.showBadge && badgeResId != null) {
            badgeView.setImageResource(badgeResId)
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }

        counterView.text = spec.productCount

        container.setData(spec.merchant)

        likeButton.setTag(R.id.ymnc_srp_tag_merchant, spec.merchant)
        likeButton.setStyle(spec.customLikeButtonStyle)

        this
    }
}
