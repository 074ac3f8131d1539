/*
 * A MaterialButton that flips a liked state on every click and shows it through its selected
 * state, its text and its stroke width. One internal listener handles the click: it toggles
 * isLiked and then passes the click on to every listener registered through setOnClickListener.
 * The isLiked setter is the single place where the selected state, the enabled flag and the
 * appearance are updated together.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.google.android.material.button.MaterialButton
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder

class MNCTrackButton @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) :
        MaterialButton(context, attrs, defStyleAttr) {

    private val clickListeners = HashSet<View.OnClickListener>()
    private val theme = MNCThemeBuilder().build(context, MonocleEnvironment.config.appProperty)

    init {
        // In the selected (liked) state the background is transparent. In every other state the
        // background falls back to the theme's link color.
        backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.TRANSPARENT, theme.linkColor))

        updateLikeAppearance()

        // This calls super directly because the overridden setOnClickListener below only collects
        // listeners.
        super.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isEnabled = false
                isLiked = !isLiked
                notifyClickListeners()
            }
        })
    }

    private fun notifyClickListeners() {
        // The set is a HashSet, so a listener added twice is called once, and the calls follow no
        // fixed order.
        clickListeners.forEach { it.onClick(this) }
    }

    private fun updateLikeAppearance() {
        if (isLiked) {
            text = string(R.string.ymnc_track_button_liked)
            strokeWidth = dpInt(2)
        } else {
            text = string(R.string.ymnc_track_button_unlike)
            strokeWidth = 0
        }
    }

    /**
     * The liked value is stored as the view's selected state, which also picks the background tint
     * above.
     */
    var isLiked: Boolean
        get() = isSelected
        @JvmName("setIsLiked")
        set(value) {
            isEnabled = true
            isSelected = value
            updateLikeAppearance()
        }

    /**
     * Adds a listener instead of replacing one. A null listener is ignored, and no listener can be
     * removed.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        listener?.let { clickListeners.add(it) }
    }
}
