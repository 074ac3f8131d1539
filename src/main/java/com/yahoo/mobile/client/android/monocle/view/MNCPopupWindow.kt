package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.PopupWindow

/**
 * A customized popup window class. New features supported in this class include entering/exiting
 * animation.
 */
open class MNCPopupWindow(context: Context) : PopupWindow(context) {

    /**
     * 0 means no animation is set.
     */
    private var enterAnimation: Int = 0
    private var exitAnimation: Int = 0
    /**
     * True from the start of the exit animation until superDismiss() runs; blocks repeated dismiss
     * calls.
     */
    protected var isDismissing = false

    override fun dismiss() {
        if (isDismissing) {
            // Prevent duplicate dismiss calls.
            return
        }

        // With an exit animation the window is not dismissed here; it stays shown until
        // superDismiss() runs.
        val hasDismissAnimation = startExitAnimation()
        if (hasDismissAnimation) {
            isDismissing = true
        } else {
            // Fallback if there is no dismiss animation.
            superDismiss()
        }
    }

    /**
     * Enter animation to run when this pop up window is entering.
     *
     * @param animResId New entering animation resource id
     */
    fun setEnterAnimation(animResId: Int) {
        enterAnimation = animResId
    }

    /**
     * Exit animation to run when this pop up window is exiting.
     *
     * @param animResId New exiting animation resource id
     */
    fun setExitAnimation(animResId: Int) {
        exitAnimation = animResId
    }

    /**
     * Set if this popup window should be dismissed when the area outside of the popup window
     * is touched.
     *
     * @param isDismissByTouchOutside `true` if a touch outside should dismiss the popup window, `false` otherwise.
     */
    fun setIsDismissByTouchOutside(isDismissByTouchOutside: Boolean) {
        // Touchable but not focusable, so focus and key events stay with the window behind.
        // Outside taps dismiss only when requested.
        this.isTouchable = true
        this.isFocusable = false
        this.isOutsideTouchable = isDismissByTouchOutside
    }


    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // On API 24+, a match-parent height is resized to fit below the anchor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && anchor != null) {
                val anchorRect = Rect()
                anchor.getGlobalVisibleRect(anchorRect)
                // This replaces the MATCH_PARENT value, so later calls keep the computed height
                // and skip this branch.
                height = anchor.resources.displayMetrics.heightPixels - anchorRect.bottom - yoff
            }
        }
        super.showAsDropDown(anchor, xoff, yoff)
        // Started after the window is shown so the content view is already in it.
        startEnterAnimation()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        startEnterAnimation()
    }

    /**
     * Starts the entering animation.
     *
     * @return `true` if entering animation is sent off.
     */
    protected fun startEnterAnimation(): Boolean {
        if (contentView != null && enterAnimation != 0) {
            val contentView = contentView as View
            contentView.startAnimation(AnimationUtils.loadAnimation(contentView.context,
                enterAnimation))
            return true
        }
        return false
    }

    /**
     * Starts the exiting animation.
     *
     * @return `true` if exiting animation is sent off.
     */
    protected fun startExitAnimation(): Boolean {
        if (contentView != null && exitAnimation != 0) {
            val contentView = contentView as View
            val animation = AnimationUtils.loadAnimation(contentView.context, exitAnimation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })
            contentView.startAnimation(animation)
            return true
        }
        return false
    }

    protected fun superDismiss() {
        super.dismiss()
        // Reset only after the real dismiss, so the window can be shown and dismissed again.
        isDismissing = false
    }

}
