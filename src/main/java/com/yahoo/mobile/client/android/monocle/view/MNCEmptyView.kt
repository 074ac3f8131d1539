/*
 * Fills a clickable constraint layout with an icon, a message and an action button from an inner
 * layout, and gives callers a setter for each of them. Child views are looked up lazily by id, so
 * they are found only after init has inflated the inner layout. A theme built from the environment
 * config supplies the default icon and the button style. Setting a presenter makes it fill the
 * view at once, setUiSpec moves the content container, and statusCode picks the reload reason
 * string.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.applyPrimaryButtonStyle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchUiSpec
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCEmptyViewPresenter

/**
 * A custom layout for showing empty/error contents.
 *
 * An instance of [MNCEmptyView] can have following contents:
 *  - icon
 *  - text
 *  - action button
 */
class MNCEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each lookup runs once, on first use through the private getters near the end of the class.
     */
    private val containerLazy = lazy { findViewById<View>(R.id.ymnc_emptyview_content_container) }
    private val iconLazy = lazy { findViewById<ImageView>(R.id.ymnc_emptyview_icon) }
    private val messageLazy = lazy { findViewById<TextView>(R.id.ymnc_emptyview_content) }
    private val actionLazy = lazy { findViewById<Button>(R.id.ymnc_emptyview_action) }

    /**
     * Reads the button's current text, so it reflects the latest setActionText call.
     */
    val actionText: String
        get() = actionView.text.toString()

    /**
     * Empty/error status code of the shown content.
     */
    var statusCode = 0

    /**
     * Shows the empty state the presenter describes as soon as it is set.
     */
    var presenter: IMNCEmptyViewPresenter? = null
        set(value) {
            // Setting a non-null presenter calls showEmptyView right away, even when the same
            // presenter is set again. Setting null leaves the current content in place.
            field = value
            value?.showEmptyView(this)
        }

    // region Delegates
    private val appProperty = MonocleEnvironment.config.appProperty
    /**
     * Declared before init so the theme already exists when init reads it, since property
     * initializers and init blocks run in declaration order.
     */
    private val theme = MNCThemeBuilder().build(context, appProperty)
    // endregion

    init {
        // inflate contents inside
        inflate(context, R.layout.ymnc_emptyview_inner, this)

        // set default appearing
        isClickable = true
        // Together with isClickable, the background color keeps whatever lies behind this view
        // from showing through or receiving taps.
        setBackgroundResource(R.color.ymnc_common_background_color)

        // set default style
        iconView.setImageResource(theme.emptyViewIconResId)
        theme.applyPrimaryButtonStyle(actionView)
    }

    // region Setters
    fun setAction(listener: OnClickListener?) {
        actionView.setOnClickListener(listener)
    }

    fun setActionButtonVisibility(visibility: Int) {
        actionView.visibility = visibility
    }

    fun setActionText(@StringRes resId: Int) {
        actionView.setText(resId)
    }

    fun setActionText(text: String) {
        actionView.text = text
    }

    fun setIcon(@DrawableRes resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setIcon(drawable: Drawable) {
        iconView.setImageDrawable(drawable)
    }

    fun setIconVisibility(visibility: Int) {
        iconView.visibility = visibility
    }

    fun setText(@StringRes resId: Int) {
        messageView.setText(resId)
    }

    fun setText(text: CharSequence) {
        messageView.text = text
    }

    fun setTextGravity(gravity: Int) {
        messageView.gravity = gravity
    }

    fun setTextMovementMethod(movementMethod: MovementMethod) {
        messageView.movementMethod = movementMethod
    }

    /**
     * Works on a copy of the current constraints and then applies it back. A top padding of 48
     * pins the container to the top with a 48 pixel margin through bias 0. Without a top padding,
     * bias 0.5 centers the container vertically.
     */
    fun setUiSpec(spec: MNCSearchUiSpec) {
        val cs = ConstraintSet()
        cs.clone(this)
        spec.emptyViewTopPadding?.let {
            cs.setVerticalBias(container.id, 0.0f)
            cs.setMargin(container.id, ConstraintSet.TOP, it)
        } ?: run {
            cs.setVerticalBias(container.id, 0.5f)
        }
        cs.applyTo(this)
    }
    // endregion

    // region Private properties
    private val actionView: Button get() = actionLazy.value
    private val container: View get() = containerLazy.value
    private val iconView: ImageView get() = iconLazy.value
    private val messageView: TextView get() = messageLazy.value
    // endregion

    val reloadReason: String get() {
        // Any code not listed, including the default 0, gives the no-network reason.
        return when (statusCode) {
            MonocleConstants.STATUS_NO_CONTENT_GENERAL -> "empty_action_no_content_general"
            MonocleConstants.STATUS_NO_CONTENT_INSTORE_CATEGORY -> "empty_action_no_content_instore_category"
            MonocleConstants.STATUS_NO_CONTENT_INSTORE -> "empty_action_no_content_instore"
            MonocleConstants.STATUS_NO_CONTENT_INSTORE_FILTERS -> "empty_action_no_content_instore_filters"
            MonocleConstants.STATUS_NO_CONTENT_SIMILAR_PRODUCTS -> "empty_action_no_content_similar_products"
            else -> "empty_action_no_network"
        }
    }
}
