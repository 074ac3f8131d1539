/*
 * Applies a ProductBottomInfoPresentSpec to an item view holder. The three slot containers get
 * their content ids, then each optional view is made visible or gone according to its flag, and
 * any view the holder lacks is skipped.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View.GONE
import android.view.View.VISIBLE
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductBottomInfoPresenter(private val spec : ProductBottomInfoPresentSpec) {
    fun bindTo(holder: MNCItemViewHolder) {
        with(holder) {
            bottomRightInfo.setContentId(spec.bottomRightInfo)
            bottomLeftInfo.setContentId(spec.bottomLeftInfo)
            bottomCenterInfo.setContentId(spec.bottomCenterInfo)
            // Each flag sets its view to GONE when false, so a reused holder does not keep a view
            // shown for an earlier item.
            likeCount?.setVisibility(if (spec.showLikeCount) VISIBLE else GONE)
            ratingStars?.setVisibility(if (spec.showRatingStars) VISIBLE else GONE)
            ratingCount?.setVisibility(if (spec.showRatingCount) VISIBLE else GONE)
            infoTxt?.setVisibility(if (spec.showSoldQuantity) VISIBLE else GONE)
            productSource?.setVisibility(if (spec.showProductSource) VISIBLE else GONE)
        }
    }
}
