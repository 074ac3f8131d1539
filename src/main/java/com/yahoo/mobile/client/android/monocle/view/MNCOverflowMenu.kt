/*
 * Full-size overlay over a product item that offers three actions: feature, compare and similar.
 * Clicks on the mask and on each action are forwarded to an IMNCOverflowMenuEventListener
 * installed through the interface overload of setOnClickListener. setData tags the overlay and
 * each action with the row's adapter position and product so the listener can tell which row was
 * used. Both setData and setTheme recompute whether compare is shown, so they can be called in
 * either order. show and hide fade and scale the overlay over 200 ms, and matchParentViewBounds
 * sizes it to a parent's visible area.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCOverflowMenuEventListener

class MNCOverflowMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)  {

    // references to the theme
    private var theme: MNCTheme? = null
    /**
     * These three fields, along with theme, feed updateCompareVisibility, where a null value
     * places no restriction on compare.
     */
    private var displayMode: MNCDisplayMode? = null
    private var conditionData: MNCSearchConditionData? = null
    private var product: MNCProduct? = null

    /**
     * Stays null until the listener is set, and until then every click is ignored.
     */
    private var overflowMenuEventListener: IMNCOverflowMenuEventListener? = null
    /**
     * Holds the first measured parent rectangle and is empty until matchParentViewBounds succeeds.
     */
    private val bounds = Rect()
    private val featureItem: View
    private val compareItem: View
    private val similarItem: View

    init {
        // Attaches the layout to this view, so the findViewById calls below find the three action
        // items.
        inflate(context, R.layout.ymnc_overflow_menu, this)

        setBackgroundColor(color(R.color.ymnc_overflow_mask))
        // Taps that miss the three items land on the container itself and are reported as mask
        // clicks.
        setOnClickListener { overflowMenuEventListener?.onOverflowMaskClicked(it) }

        featureItem = findViewById(R.id.ymnc_overflow_item_feature)
        featureItem.setOnClickListener {
            overflowMenuEventListener?.onOverflowFeatureClicked(it)
        }

        compareItem = findViewById(R.id.ymnc_overflow_item_compare)
        compareItem.setOnClickListener {
            overflowMenuEventListener?.onOverflowCompareClicked(it)
        }

        similarItem = findViewById(R.id.ymnc_overflow_item_similar)
        similarItem.setOnClickListener {
            overflowMenuEventListener?.onOverflowSimilarClicked(it)
        }
    }

    /**
     * Compare is shown only when three checks all pass, and each check passes when its data is
     * null: the theme for the current display mode allows it, the condition is neither in-store
     * nor seller and its UI spec shows compare, and the product is not a combo pack. For example,
     * List mode with listItemTheme.showCompareAction false hides compare even when every other
     * check passes.
     */
    private fun updateCompareVisibility() {
        // Without both theme and display mode, the theme does not restrict visibility
        val visible = (theme?.let { currTheme ->
            displayMode?.let { currMode ->
                (if (currMode == MNCDisplayMode.List)
                    currTheme.listItemTheme
                else
                    currTheme.gridItemTheme
                    ).showCompareAction
            }
        } ?: true
        ) && conditionData?.let { currItem ->
            !(currItem.isInStoreOrSeller) && currItem.uiSpec.isShowCompareAction()
        } ?: true && product?.let { currProduct ->
            !currProduct.isComboPack()
        } ?: true

        // GONE removes compare from the chain, so the other two items close the gap.
        compareItem.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun hide() {
        // Does nothing when the overlay is already GONE or INVISIBLE.
        if (visibility != View.VISIBLE) return

        // Disabling the overlay stops mask clicks from firing while it fades out.
        isEnabled = false
        AnimatorSet().apply {
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()

            // All ten animators run together, taking the overlay's alpha and each item's alpha and
            // scale from 1 to 0.
            play(ObjectAnimator.ofFloat(this@MNCOverflowMenu, View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(featureItem, View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(featureItem, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(featureItem, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(compareItem, View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(compareItem, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(compareItem, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(similarItem, View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(similarItem, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(similarItem, View.SCALE_Y, 1f, 0f))

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Visibility is set to GONE only at the end, so the fade can play out. The
                    // view is then re-enabled for the next show.
                    this@MNCOverflowMenu.visibility = View.GONE
                    this@MNCOverflowMenu.isEnabled = true
                }
            })
        }.start()
    }

    fun matchParentViewBounds(parent: View) {
        // The parent's rectangle is measured only once, and later calls reuse it even if the
        // parent has moved or resized. If the first measurement leaves the rectangle empty, the
        // next call measures again.
        if (bounds.isEmpty) {
            parent.getGlobalVisibleRect(bounds)
        }
        (layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.width = bounds.width()
            it.height = bounds.height()
            layoutParams = it
        }
    }

    fun setData(adapterPosition: Int, product: MNCProduct, conditionData: MNCSearchConditionData) {
        this.conditionData = conditionData
        this.product = product
        val container = this

        // Uses the same tag keys as MNCOverflowButton, so the listener can read any of these views
        // the same way.
        container.setTag(R.id.ymnc_srp_tag_holder_position, adapterPosition)
        container.setTag(R.id.ymnc_srp_tag_product, product)

        featureItem.setTag(R.id.ymnc_srp_tag_holder_position, adapterPosition)
        featureItem.setTag(R.id.ymnc_srp_tag_product, product)

        compareItem.setTag(R.id.ymnc_srp_tag_holder_position, adapterPosition)
        compareItem.setTag(R.id.ymnc_srp_tag_product, product)

        similarItem.setTag(R.id.ymnc_srp_tag_holder_position, adapterPosition)
        similarItem.setTag(R.id.ymnc_srp_tag_product, product)

        // The new product and condition data can change whether compare is shown.
        updateCompareVisibility()
    }

    /**
     * Sets the orientation of the feature, compare and similar items.
     *
     * @param vertical If true, the items are chained vertically in the order feature, compare, similar.
     * If false, they are chained horizontally.
     */
    fun setItemOrientation(vertical: Boolean) {
        val featureId = featureItem.id
        val compareId = compareItem.id
        val similarId = similarItem.id

        val itemSpacing = resources.getDimensionPixelOffset(R.dimen.ymnc_item_common_spacing)
        val chainIds = intArrayOf(featureId, compareId, similarId)

        val set = ConstraintSet()
        // Cloning first keeps the children's existing constraints and changes only those set
        // below.
        set.clone(this)
        if (vertical) {
            // A packed chain between the parent's top and bottom keeps the three items together
            // and centers them vertically.
            set.createVerticalChain(
                    ConstraintLayout.LayoutParams.PARENT_ID,
                    ConstraintSet.TOP,
                    ConstraintLayout.LayoutParams.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    chainIds,
                    null,
                    ConstraintSet.CHAIN_PACKED
            )
            set.centerHorizontally(featureId, ConstraintLayout.LayoutParams.PARENT_ID)
            set.centerHorizontally(compareId, ConstraintLayout.LayoutParams.PARENT_ID)
            set.centerHorizontally(similarId, ConstraintLayout.LayoutParams.PARENT_ID)

            // Margins are set only on the inner sides, and the two facing margins add up, so a
            // spacing of 8 px leaves 16 px between neighbors and none at the outer edges.
            set.setMargin(featureId, ConstraintSet.BOTTOM, itemSpacing)
            set.setMargin(compareId, ConstraintSet.TOP, itemSpacing)
            set.setMargin(compareId, ConstraintSet.BOTTOM, itemSpacing)
            set.setMargin(similarId, ConstraintSet.TOP, itemSpacing)
        } else {
            set.createHorizontalChain(
                    ConstraintLayout.LayoutParams.PARENT_ID,
                    ConstraintSet.LEFT,
                    ConstraintLayout.LayoutParams.PARENT_ID,
                    ConstraintSet.RIGHT,
                    chainIds,
                    null,
                    ConstraintSet.CHAIN_PACKED
            )
            set.centerVertically(featureId, ConstraintLayout.LayoutParams.PARENT_ID)
            set.centerVertically(compareId, ConstraintLayout.LayoutParams.PARENT_ID)
            set.centerVertically(similarId, ConstraintLayout.LayoutParams.PARENT_ID)

            set.setMargin(featureId, ConstraintSet.RIGHT, itemSpacing)
            set.setMargin(compareId, ConstraintSet.LEFT, itemSpacing)
            set.setMargin(compareId, ConstraintSet.RIGHT, itemSpacing)
            set.setMargin(similarId, ConstraintSet.LEFT, itemSpacing)
        }
        // Writes the edited constraints back onto this layout's children.
        set.applyTo(this)
    }

    /**
     * This overload takes the menu's own listener interface, while the View.OnClickListener
     * overload installed in init still handles mask taps.
     */
    fun setOnClickListener(listener: IMNCOverflowMenuEventListener) {
        this.overflowMenuEventListener = listener
    }

    /**
     * Compare visibility depends on which item theme applies, so it is recomputed for the new
     * theme and display mode.
     */
    fun setTheme(theme: MNCTheme, displayMode: MNCDisplayMode) {
        this.theme = theme
        this.displayMode = displayMode
        updateCompareVisibility()
    }

    fun show() {
        // The overlay is made visible before animating so that the fade-in can be seen.
        visibility = View.VISIBLE

        AnimatorSet().apply {
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()

            // This is the reverse of hide: the overlay and each item grow and fade in from 0 to 1
            // together.
            play(ObjectAnimator.ofFloat(this@MNCOverflowMenu, View.ALPHA, 0f, 1f))
                .with(ObjectAnimator.ofFloat(featureItem, View.ALPHA, 0f, 1f))
                .with(ObjectAnimator.ofFloat(featureItem, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(featureItem, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(compareItem, View.ALPHA, 0f, 1f))
                .with(ObjectAnimator.ofFloat(compareItem, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(compareItem, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(similarItem, View.ALPHA, 0f, 1f))
                .with(ObjectAnimator.ofFloat(similarItem, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(similarItem, View.SCALE_Y, 0f, 1f))
        }.start()
    }
}
