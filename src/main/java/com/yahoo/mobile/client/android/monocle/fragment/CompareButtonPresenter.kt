package com.yahoo.mobile.client.android.monocle.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextPaint
import android.widget.Button

import androidx.core.graphics.ColorUtils

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dp
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.sp
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

/**
 * Presenter for the compare button.
 */
internal class CompareButtonPresenter(private val compareButton: Button, theme: MNCTheme) {

    private val checkIcon: Drawable = drawable(R.drawable.ymnc_icon_filter_cross_store_check)
    private val addedText = string(R.string.ymnc_product_feature_already_add_to_compare)
    private val addText = string(R.string.ymnc_product_feature_add_to_compare)
    private val drawablePadding = dp(4)
    private val selectedPadding = dp(12)
    /**
     * Text is measured at 14sp, so this only matches a button drawn at that size. The dp(1) terms
     * cancel. Example: with a 16 icon, 60 added text and 40 add text, (24 + 16 + 4 + 60 - 40) *
     * 0.5 = 32.
     */
    private val unselectedPadding = TextPaint()
        .apply { textSize = sp(14) }
        .let {
            // Left padding: begin padding + checkmark icon  + drawable padding
            //               + (added text width - add text width)
            // Right padding: end padding
            // We need to calculate (R + L)/2 and apply to both L and R
            return@let (selectedPadding * 2 + dp(1) + checkIcon.intrinsicWidth + drawablePadding +
                    it.measureText(addedText) - dp(1) - it.measureText(addText)) * 0.5f
        }

    /**
     * The casts throw unless the background is a StateListDrawable with at least three
     * GradientDrawable children. Child order must match the state order in the drawable resource.
     */
    init {
        // State list background drawable
        val backgroundDrawable = compareButton.background as StateListDrawable
        // Container to access children
        val container = (backgroundDrawable.constantState as DrawableContainer.DrawableContainerState)
        // Color first state background
        (container.children[0] as GradientDrawable).apply {
            setColor(Color.WHITE)
            setStroke(dp(1).toInt(), theme.linkColor)
        }
        // Color second state background
        (container.children[1] as GradientDrawable).apply {
            // A 12% blend toward black gives a darker link color, used for both fill and stroke.
            val blendedColor = ColorUtils.blendARGB(theme.linkColor, Color.BLACK, 0.12f)
            setColor(blendedColor)
            setStroke(dp(1).toInt(), blendedColor)
        }
        // Color third state background
        (container.children[2] as GradientDrawable).apply {
            setColor(theme.linkColor)
            setStroke(dp(1).toInt(), theme.linkColor)
        }
        // Color checkmark drawable
        checkIcon.setColorFilter(theme.linkColor, PorterDuff.Mode.SRC_ATOP)
        // Set text color list
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),    // selected
            intArrayOf()                                  // default
        )
        // Colors are matched to states by index. The empty state matches anything, so it must stay
        // last.
        val colors = intArrayOf(
            theme.linkColor,
            Color.WHITE
        )
        compareButton.setTextColor(ColorStateList(states, colors))
    }

    /**
     * Both branches give the same button width: 12 + icon + 4 + added text + 12 equals 2 *
     * unselectedPadding + add text. The button therefore does not resize when toggled.
     */
    fun applySelectedState(selected: Boolean) {
        if (selected) {
            compareButton.text = addedText
            // Show checkmark icon
            compareButton.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, null, null)
            // Set leading padding smaller if checkmark icon is shown
            compareButton.compoundDrawablePadding = drawablePadding.toInt()
            compareButton.setPadding(selectedPadding.toInt(), 0, selectedPadding.toInt(), 0)
            // Selected state uses the link color for the text
            compareButton.isSelected = true
        } else {
            compareButton.text = addText
            // Show no icon
            compareButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            // Set no padding between text and icon
            compareButton.compoundDrawablePadding = 0
            // Apply (R + L)/2 to both sides so that the button has symmetric padding
            compareButton.setPadding(unselectedPadding.toInt(), 0, unselectedPadding.toInt(), 0)
            // Default state uses white text
            compareButton.isSelected = false
        }
    }
}
