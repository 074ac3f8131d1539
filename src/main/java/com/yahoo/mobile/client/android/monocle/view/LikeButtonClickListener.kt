/*
 * Forwards a like-button click to LikeStateManager with the layout's current merchant, its id and
 * the button's isLiked value.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.View
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager

internal class LikeButtonClickListener(private val likeButton: MNCLikeButton,
                                       private val layout: MerchantConstraintLayout) :
        View.OnClickListener {

    override fun onClick(v: View) {
        // Does nothing when no merchant has been set through setData.
        layout.merchant?.let {
            LikeStateManager.updateLikeState(it.id, it, likeButton.isLiked)
        }
    }
}
