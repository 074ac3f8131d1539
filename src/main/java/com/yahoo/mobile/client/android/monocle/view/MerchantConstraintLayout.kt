/*
 * Keeps a merchant layout's like button in step with LikeStateManager for the merchant given to
 * setData. On attach, the layout registers under the merchant id and asks for that merchant's like
 * state. On detach, it unregisters. Changes that come back update the button, and clicks are
 * passed out through LikeButtonClickListener.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager.OnLikeStateChangedListener
import com.yahoo.mobile.client.android.monocle.model.MNCSeller

/**
 * Wrap around a single merchant constraint layout.
 */
class MerchantConstraintLayout @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr), OnLikeStateChangedListener {

    /**
     * The button is looked up only when it is first used, in onLikeStateChanged. Its click
     * listener is attached at that same moment.
     */
    private val likeButton by lazy {
        findViewById<MNCLikeButton>(R.id.ymnc_merchant_like_button).apply {
            setOnClickListener(LikeButtonClickListener(this, this@MerchantConstraintLayout))
        }
    }
    internal var merchant: MNCSeller? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing is registered when no merchant was set before the view is attached.
        merchant?.let {
            LikeStateManager.registerListener(it.id, this)
            LikeStateManager.loadLikeState(it.id, it)
        }
    }

    override fun onDetachedFromWindow() {
        merchant?.let { LikeStateManager.unregisterListener(it.id, this) }
        super.onDetachedFromWindow()
    }

    override fun onLikeStateChanged(stateId: String, isLiked: Boolean) {
        // Ignores changes for other ids, and ignores all changes while no merchant is set.
        if (stateId != merchant?.id) {
            return
        }
        likeButton.setLiked(isLiked)
    }

    /**
     * Registration happens in onAttachedToWindow, so a merchant set here is picked up on the next
     * attach.
     */
    fun setData(merchant: MNCSeller) {
        this.merchant = merchant
    }
}
