/*
 * Shows the same seller card as MerchantDdView, but inflated from the v2 layout and with an
 * MNCTrackButton for liking. Instead of implementing the listener interface itself, it keeps a
 * private listener object, so the callback is not part of the view's public type. setData stores
 * the seller, attach registers the listener under seller.id and loads the state, and detach
 * unregisters it. Clicks send the button's isLiked value to LikeStateManager, with seller.id
 * passed without a null check.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.StateSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.ImageViewCompat
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager
import com.yahoo.mobile.client.android.monocle.model.MNCSeller

class MerchantDdView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var merchant: MNCSeller? = null
        private set

    /**
     * Assigned at the end of init; this same instance is passed to both the register and
     * unregister calls.
     */
    private val likeStateListener: LikeStateManager.OnLikeStateChangedListener

    val logoView: MNCUriImageView
    val badgeView: ImageView
    val nameView: TextView
    val ratingView: TextView
    val flagshipBadgeView: View
    val likeButton: MNCTrackButton
    val moreButtonGroup: Group
    val moreView: TextView
    val moreButton: View

    init {
        View.inflate(context, R.layout.ymnc_dd_merchant_view_v2, this)

        logoView = findViewById(R.id.ymnc_merchant_logo)
        badgeView = findViewById(R.id.ymnc_merchant_logo_badge)
        nameView = findViewById(R.id.ymnc_merchant_dd_name)
        ratingView = findViewById(R.id.ymnc_merchant_dd_rating)
        flagshipBadgeView = findViewById(R.id.ymnc_merchant_dd_flagship_badge)
        likeButton = findViewById(R.id.ymnc_merchant_dd_like_button)
        moreButtonGroup = findViewById(R.id.ymnc_merchant_dd_more_button_group)
        moreView = findViewById(R.id.ymnc_merchant_dd_more)

        // A null seller skips the update; otherwise the seller's id and the button's current
        // isLiked value go to the manager.
        likeButton.setOnClickListener { v ->
            merchant?.let { seller ->
                LikeStateManager.updateLikeState(seller.id, seller, likeButton.isLiked)
            }
        }

        moreButton = findViewById(R.id.ymnc_merchant_dd_more_button)
        // Stores a fixed URI string on the button under the item-data tag key, for code that reads
        // that key.
        moreButton.setTag(R.id.ymnc_srp_tag_item_data, "ymnc://flagship_dd_seemore")

        val moreArrowView = findViewById<ImageView>(R.id.ymnc_merchant_dd_more_arrow)
        val appProperty = MonocleEnvironment.config.appProperty
        val theme = MNCThemeBuilder().build(context, appProperty)
        // Uses the link color of a theme built from the app's configured properties.
        applyTint(moreArrowView, theme.linkColor)

        likeStateListener = object : LikeStateManager.OnLikeStateChangedListener {
            override fun onLikeStateChanged(stateId: String, isLiked: Boolean) {
                // Updates for other sellers are ignored; with no seller, merchant?.id is null and
                // cannot match the non-null stateId.
                if (stateId != merchant?.id) {
                    return
                }
                likeButton.isLiked = isLiked
            }
        }
    }

    // Tints the image with a single color for every state.
    private fun applyTint(imageView: ImageView, tintColor: Int) {
        // WILD_CARD matches every state, so the single entry in colors is used regardless of the
        // image's state.
        val states = arrayOf(
            StateSet.WILD_CARD
        )

        val colors: IntArray = intArrayOf(tintColor)
        ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_ATOP)
        ImageViewCompat.setImageTintList(imageView, ColorStateList(states, colors))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This is the only place the listener is registered, so setData must run before attachment
        // for updates to reach the button.
        merchant?.let { seller ->
            val id = seller.id
            LikeStateManager.registerListener(id, likeStateListener)
            LikeStateManager.loadLikeState(id, seller)
        }
    }

    override fun onDetachedFromWindow() {
        // Uses the current seller's id, which must match the id registered on attach for the
        // listener to be removed.
        merchant?.let { seller ->
            LikeStateManager.unregisterListener(seller.id, likeStateListener)
        }

        super.onDetachedFromWindow()
    }

    fun setData(merchant: MNCSeller) {
        this.merchant = merchant
    }
}
