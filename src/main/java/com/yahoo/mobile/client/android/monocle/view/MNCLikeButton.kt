/*
 * Heart toggle that plays Lottie animation segments for liking, unliking and resting, and keeps an
 * optional like-count TextView in step. A click plays the like or unlike segment for the current
 * selection. When that segment starts, the view is disabled and the count adjusted; when it ends,
 * the selection flips and, unless cancelled, every listener given to setOnClickListener is called.
 * setStyle supplies the frame ranges, assets and tints every animation reads, and setLiked sets
 * the state directly and plays the resting segment.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.value.LottieValueCallback
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeButtonStyle

import java.lang.ref.WeakReference

class MNCLikeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val heartAnimation: LottieAnimationView
    /**
     * Collects every listener passed to setOnClickListener rather than replacing the last one; the
     * set ignores duplicates and nothing removes entries.
     */
    private val clickListeners = hashSetOf<OnClickListener>()
    private lateinit var style: MNCLikeButtonStyle
    /**
     * Held weakly, so the button does not keep the count view alive; once it is cleared or
     * collected, count updates are silently skipped.
     */
    var likeCountView: WeakReference<TextView>? = null

    init {
        View.inflate(context, R.layout.ymnc_view_like_button, this)

        heartAnimation = findViewById(R.id.ymnc_heart)

        // Runs before the click handler is installed, because every play method reads the lateinit
        // style.
        setStyle(MNCLikeButtonStyle.DEFAULT_STYLE)

        // The internal toggle goes to super, since the overridden setOnClickListener below only
        // collects external listeners.
        super.setOnClickListener {
            if (isLiked) {
                playUnlikeAnimation()
            } else {
                playLikeAnimation()
            }
        }
    }

    private fun notifyClickListeners() {
        clickListeners.forEach { it.onClick(this) }
    }

    private fun ensureLikeCountNotZero() {
        likeCountView?.get()?.let {
            // A liked item never shows zero likes, e.g. "0" becomes "1" while "3" is left
            // unchanged.
            if ("0" == it.text.toString()) {
                it.text = "1"
            }
        }
    }

    private fun playLikeAnimation() {
        heartAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationStart(animation: Animator) {
                // The button stays disabled after the animation; only setLiked enables it again.
                isEnabled = false
                updateLikeCount(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Removes this one-shot listener, along with any others on the animation, so a
                // later play starts with only its own.
                heartAnimation.removeAllAnimatorListeners()
                isSelected = true
                // A cancelled animation still records the new selection but does not report the
                // click.
                if (!cancelled) {
                    notifyClickListeners()
                }
            }
        })
        heartAnimation.setMinAndMaxFrame(style.likeAnimationStartFrame, style.likeAnimationEndFrame)
        heartAnimation.playAnimation()
    }

    private fun playUnlikeAnimation() {
        heartAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationStart(animation: Animator) {
                isEnabled = false
                updateLikeCount(false)
            }

            override fun onAnimationEnd(animation: Animator) {
                heartAnimation.removeAllAnimatorListeners()
                isSelected = false
                if (!cancelled) {
                    notifyClickListeners()
                }
            }
        })
        heartAnimation.setMinAndMaxFrame(style.unlikeAnimationStartFrame, style.unlikeAnimationEndFrame)
        heartAnimation.playAnimation()
    }

    /**
     * Plays the resting segment matching the current selection, so the heart shows the state
     * without the toggle animation.
     */
    private fun playStayAnimation() {
        if (isLiked) {
            heartAnimation.setMinAndMaxFrame(style.stayLikeAnimationStartFrame, style.stayLikeAnimationEndFrame)
        } else {
            heartAnimation.setMinAndMaxFrame(style.stayUnlikeAnimationStartFrame, style.stayUnlikeAnimationEndFrame)
        }
        heartAnimation.playAnimation()
    }

    /**
     * Selection state is the only record of liked, so anything that changes isSelected changes it
     * too.
     */
    val isLiked: Boolean
        get() = isSelected

    fun setLiked(liked: Boolean) {
        // Clears the disabled state a click animation leaves behind and sets the state without
        // notifying listeners.
        isEnabled = true
        isSelected = liked
        if (liked) {
            ensureLikeCountNotZero()
        }
        playStayAnimation()
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        listener?.apply {
            clickListeners.add(this)
        }
    }

    fun setStyle(style: MNCLikeButtonStyle?) {
        // A null style falls back to the default.
        this.style = style ?: MNCLikeButtonStyle.DEFAULT_STYLE
        with(this.style) {
            heartAnimation.setRenderMode(if (useHardwareAcceleration) RenderMode.HARDWARE else RenderMode.AUTOMATIC)
            heartAnimation.imageAssetsFolder = lottieImageAssetFolder
            heartAnimation.setAnimation(lottieAnimationJsonFilePath)
            // In functional tests the animation plays at totalFrames times the normal speed
            heartAnimation.speed = if (MNCConfigManager.getInstance().isFunctionalTest()) totalFrames.toFloat() else 1f
            // Each tint goes to both the like and unlike key paths so the heart keeps one color in
            // either segment; a null tint leaves the animation's own colors.
            filledHeartTint?.apply {
                heartAnimation.addValueCallback(
                    MNCLikeButtonStyle.keyPathHeart,
                    LottieProperty.COLOR,
                    LottieValueCallback(this)
                )
                heartAnimation.addValueCallback(
                    MNCLikeButtonStyle.keyPathHeartUnlike,
                    LottieProperty.COLOR,
                    LottieValueCallback(this)
                )
            }
            outlineHeartTint?.apply {
                heartAnimation.addValueCallback(
                    MNCLikeButtonStyle.keyPathOutlineHeart,
                    LottieProperty.COLOR,
                    LottieValueCallback(this)
                )
                heartAnimation.addValueCallback(
                    MNCLikeButtonStyle.keyPathOutlineHeartUnlike,
                    LottieProperty.COLOR,
                    LottieValueCallback(this)
                )
            }
        }
        playStayAnimation()
    }

    fun updateLikeCount(isAdd: Boolean) {
        likeCountView?.get()?.let { likeCountView ->
            likeCountView.text.toString().toInt().let {
                likeCountView.text = (it + if (isAdd) 1 else if (it > 0) -1 else 0).toString()
            }
        }
    }
}
