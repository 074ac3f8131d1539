/*
 * Builds one floating text label that sits over a detected region. The item is pinned to the
 * parent's top-start corner and is then moved only through its x/y coordinates. At construction,
 * the button gets a tinted trailing arrow and a translucent theme-colored background. Callers can
 * jump the item with setPosition and setVisible, or glide it with the spring-based
 * animateToPosition and animateToVisible. animateToPosition centers the item on the point, while
 * setPosition puts its top-left corner there.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.view

import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.withAlpha
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.util.spring
import com.yahoo.mobile.client.android.monocle.util.tags

class BoundingBoxLabelViewHolder(
    parent: ViewGroup,
    theme: MNCTheme
) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_item_imagesearch_bounding_box_label)) {
    /**
     * Public so the owning overlay can attach click handling to the button itself.
     */
    val label: Button = itemView.findViewById(R.id.ymnc_imagesearch_label)

    /**
     * Height declared by the inflated layout, reused as an exact measure spec in
     * animateToPosition.
     */
    private val itemHeight: Int

    init {
        // Anchor the item to the parent's start and top; it is positioned by x/y afterwards.
        (itemView.layoutParams as ConstraintLayout.LayoutParams).let {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            itemHeight = it.height
            // Assigning the params back is what applies the new constraints to the view.
            itemView.layoutParams = it
        }

        // Tint the button compound drawable.
        drawable(R.drawable.ymnc_icon_arrow_right).also {
            DrawableCompat.setTint(it, color(R.color.ymnc_bg_white))
            // SRC_ATOP keeps the arrow's shape from its own alpha but replaces its color with the
            // tint.
            DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_ATOP)
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
        }

        // Apply theme
        (label.background as GradientDrawable).setColor(theme.linkColor.withAlpha(153))
    }

    fun animateToPosition(targetX: Float, targetY: Float) {
        // The view is measured here because centering needs its size before any layout pass. The
        // width is unspecified so the full title fits, and the height is fixed to itemHeight.
        itemView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
        )
        // Example: target (200, 100) with a measured size of 80×32 gives x = 160 and y = 84, so
        // the label's center lands on the target.
        val x = targetX - 0.5f * itemView.measuredWidth
        val y = targetY - 0.5f * itemView.measuredHeight
        // The X and Y springs run separately with the same low stiffness, so the label glides
        // rather than snaps.
        itemView.spring(DynamicAnimation.X, stiffness = 50f).animateToFinalPosition(x)
        itemView.spring(DynamicAnimation.Y, stiffness = 50f).animateToFinalPosition(y)
    }

    fun animateToVisible(targetVisible: Boolean) {
        val targetAlpha = if (targetVisible) 1f else 0f
        // Set visible first so a fade-in can be seen; a fading-out item stays VISIBLE until its
        // spring ends.
        itemView.visibility = View.VISIBLE
        val springAnimation = itemView.spring(DynamicAnimation.ALPHA)
        // The previous call's end listener, kept in the view's tags, is removed. Otherwise, after
        // a fade-out quickly followed by a fade-in, the old listener would still set GONE when the
        // spring settles.
        val springEndListener = itemView.tags.springEndListener
        springEndListener?.let { springAnimation.removeEndListener(springEndListener) }
        val endListener = DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
            if (!targetVisible) itemView.visibility = View.GONE
        }
        springAnimation.addEndListener(endListener)
        // Stored so the next call can remove this listener.
        itemView.tags.springEndListener = endListener
        springAnimation.animateToFinalPosition(targetAlpha)
    }

    fun bindTo(data: BoundingBoxLabel) {
        // Only the title is shown here; the confidence is drawn by the overlay's onDraw.
        label.text = data.recognition.title
    }

    fun setPosition(x: Float, y: Float) {
        itemView.x = x
        itemView.y = y
    }

    fun setVisible(isVisible: Boolean) {
        itemView.isVisible = isVisible
    }
}
