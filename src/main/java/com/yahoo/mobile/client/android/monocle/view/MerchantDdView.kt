/*
 * Displays a seller card inflated from a layout and keeps its like button in step with
 * LikeStateManager. setData only stores the seller. On attach, the view registers itself as the
 * listener for that seller's id and asks the manager to load the state; on detach, it unregisters.
 * Updates arrive through onLikeStateChanged, which changes the button only for the current seller,
 * while clicks send the button's state back to the manager. Registration happens only in
 * onAttachedToWindow, so setData must be called before the view is attached.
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

class MerchantDdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), LikeStateManager.OnLikeStateChangedListener {

    /**
     * Read by the click, attach, detach and state callbacks; a null seller, or a seller with a
     * null id, makes each of them do nothing.
     */
    var merchant: MNCSeller? = null
        private set

    val logoView: MNCUriImageView
    val badgeView: ImageView
    val nameView: TextView
    val ratingView: TextView
    val flagshipBadgeView: View
    val likeButton: MNCLikeButton
    val moreButtonGroup: Group
    val moreView: TextView
    val moreButton: View

    init {
        // Inflates into this card itself, so the findViewById calls below resolve children of the
        // inflated layout.
        View.inflate(context, R.layout.ymnc_dd_merchant_view, this)

        logoView = findViewById(R.id.ymnc_merchant_logo)
        badgeView = findViewById(R.id.ymnc_merchant_logo_badge)
        nameView = findViewById(R.id.ymnc_merchant_dd_name)
        ratingView = findViewById(R.id.ymnc_merchant_dd_rating)
        flagshipBadgeView = findViewById(R.id.ymnc_merchant_dd_flagship_badge)
        likeButton = findViewById(R.id.ymnc_merchant_dd_like_button)
        moreButtonGroup = findViewById(R.id.ymnc_merchant_dd_more_button_group)
        moreView = findViewById(R.id.ymnc_merchant_dd_more)
        likeButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Sends the button's current isLiked value to the manager, keyed by this seller's
                // id.
                merchant?.let { seller ->
                    seller.id?.let {
                        LikeStateManager.updateLikeState(it, seller, likeButton.isLiked)
                    }
                }
            }
        })

        moreButton = findViewById(R.id.ymnc_merchant_dd_more_button)
        // Stores a fixed URI string on the button under the item-data tag key, for code that reads
        // that key.
        moreButton.setTag(
            R.id.ymnc_srp_tag_item_data,
            "ymnc://flagship_dd_seemore"
        )

        val moreArrowView = findViewById<ImageView>(R.id.ymnc_merchant_dd_more_arrow)
        val appProperty = MonocleEnvironment.config.appProperty
        val theme = MNCThemeBuilder().build(context, appProperty)
        // Colors the arrow with the link color of a theme built from the app's configured
        // properties.
        applyTint(moreArrowView, theme.linkColor)
    }

    // Tints the image with a single color for every state.
    private fun applyTint(imageView: ImageView, tintColor: Int) {
        // WILD_CARD matches any state, so index 0 pairs it with the single color at colors[0],
        // which applies whatever state the image is in.
        val states = arrayOf(
            StateSet.WILD_CARD
        )

        val colors: IntArray = intArrayOf(tintColor)
        ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_ATOP)
        ImageViewCompat.setImageTintList(imageView, ColorStateList(states, colors))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        merchant?.let { seller ->
            seller.id?.let {
                LikeStateManager.registerListener(it, this)
                LikeStateManager.loadLikeState(it, seller)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Unregisters with the current seller's id, so the seller must not change while attached,
        // or the id registered on attach stays registered.
        merchant?.let { seller ->
            seller.id?.let {
                LikeStateManager.unregisterListener(it, this)
            }
        }

        super.onDetachedFromWindow()
    }

    override fun onLikeStateChanged(stateId: String, isLiked: Boolean) {
        // Ignores updates for other sellers; with no seller, merchant?.id is null and never equals
        // the non-null stateId.
        if (stateId != merchant?.id) {
            return
        }
        likeButton.setLiked(isLiked)
    }

    fun setData(merchant: MNCSeller) {
        this.merchant = merchant
    }

}
