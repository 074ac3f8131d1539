package com.yahoo.mobile.client.android.monocle.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button

import androidx.annotation.RequiresApi
import androidx.core.graphics.drawable.DrawableCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.R

/**
 * A collection of utility extension functions to perform common view operation.
 */

/**
 * Get tags of a view to store arbitrary data shared by it's view holders.
 *
 * @return a non-null tag object.
 */
val View.tags: ViewTags
    get() = getTag(R.id.ymnc_view_tags) as? ViewTags ?: run {
        // Created on first read and stored under ymnc_view_tags, so later reads return the same
        // instance.
        ViewTags(this).also {
            setTag(R.id.ymnc_view_tags, it)
        }
    }

/**
 * Inflate the layout resource into a [View] object.
 *
 * @receiver [Int] of layout resource id to be inflated.
 *
 * @param parent the parent [ViewGroup] of the inflated layout.
 *
 * @param attachToRoot true if attach to the parent. False otherwise.
 *
 * @param context a [Context] to inflate the view. If not specified, the inflate context
 * is got from context of parent or application context.
 *
 * @return the inflated View.
 */
fun Int.inflate(parent: ViewGroup? = null, attachToRoot: Boolean = true, context: Context? = null): View =
        LayoutInflater.from(context ?: parent?.context ?: getAppContext()).inflate(this, parent, attachToRoot)

/**
 * Check if a [ViewStub] is inflated.
 *
 * @receiver the [ViewStub] to be checked.
 *
 * @return true if the stub is inflated. False otherwise.
 */
fun ViewStub.isInflated(): Boolean {
    // Inflating a stub removes it from its parent, so a missing or non-ViewGroup parent is taken
    // to mean it is already inflated.
    val p = parent
    return p == null || p !is ViewGroup
}

/**
 * Set the standard color for a button based on OS version.
 *
 * @receiver the button to be set.
 *
 * @param backgroundColor the color of the button's background.
 */
fun Button.setButtonStyle(backgroundColor: Int) {
    // RippleDrawable needs Lollipop. Older versions expect a plain GradientDrawable background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setRippleButtonColor(this, backgroundColor)
    } else {
        setLegacyButtonColor(this, backgroundColor)
    }
}

/**
 * Set a standard outline button style based on OS version.
 *
 * @receiver the button to be set.
 *
 * @param strokeWidth the width of the outline border stroke.
 *
 * @param strokeColor the color of the outline border stroke.
 */
fun Button.setOutlineButtonStyle(strokeWidth: Int, strokeColor: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Requires a RippleDrawable background whose ymnc_button_bg layer is a GradientDrawable.
        // Any other background throws ClassCastException.
        val gradientDrawable = (background as RippleDrawable)
                .findDrawableByLayerId(R.id.ymnc_button_bg) as GradientDrawable
        gradientDrawable.setStroke(strokeWidth, strokeColor)
    } else {
        // Below Lollipop the background itself must be a GradientDrawable, or the cast throws.
        val gradientDrawable = background as GradientDrawable
        gradientDrawable.setStroke(strokeWidth, strokeColor)
    }
}

/**
 * Create a spring animation for this view with specified property and return the animation object. Subsequent calls
 * with the same property return the animation object stored in the view's tag.
 *
 * @param property property type of animation.
 *
 * @param dampingRatio [Float] of the spring's damping ratio parameter.
 *
 * @param stiffness [Float] of the spring's stiffness parameter.
 *
 * @return a [SpringAnimation].
 */
fun View.spring(property: DynamicAnimation.ViewProperty, dampingRatio: Float = SpringForce.DAMPING_RATIO_NO_BOUNCY,
                stiffness: Float = 500f): SpringAnimation {

    // Each property gets its own tag id, so animations for different properties on one view are
    // cached separately. Unlisted properties throw.
    val tag = when (property) {
        DynamicAnimation.ALPHA -> R.id.ymnc_spring_animation_alpha
        DynamicAnimation.X -> R.id.ymnc_spring_animation_x
        DynamicAnimation.Y -> R.id.ymnc_spring_animation_y
        DynamicAnimation.SCALE_X -> R.id.ymnc_spring_animation_scale_x
        DynamicAnimation.SCALE_Y -> R.id.ymnc_spring_animation_scale_y
        else -> throw IllegalStateException("Unsupported property type: ${property.javaClass}")
    }

    // Once cached, the stored animation is returned as is, so dampingRatio and stiffness passed in
    // later calls for the same property are ignored.
    return (getTag(tag) as? SpringAnimation) ?: run {
        SpringAnimation(this, property).apply {
            setSpring(SpringForce().apply {
                setDampingRatio(dampingRatio)
                setStiffness(stiffness)
            })
            // Inside apply, this is the new animation, and it is stored on the view under the
            // property's tag for reuse.
            setTag(tag, this)
        }
    }
}

/**
 * Synchronize the scrolling state to a target [RecyclerView].
 *
 * @receiver [RecyclerView] to synchronize scrolling state from.
 *
 * @param recyclerView [RecyclerView] to synchronize scrolling state to.
 */
fun RecyclerView.syncScrollingStateTo(recyclerView: RecyclerView) {
    // Copies the source layout manager's saved state into the target. Nothing happens if either
    // layout manager is null.
    layoutManager?.onSaveInstanceState()?.apply {
        recyclerView.layoutManager?.onRestoreInstanceState(this)
    }
}

/**
 * Utility function to change layout params of [RecyclerView.ViewHolder]'s itemView in proper type.
 *
 * @receiver [RecyclerView.ViewHolder] which contains [android.view.View] to be updated.
 *
 * @param action a function that changes layout parameter in type [T].
 *
 * @return this [RecyclerView.ViewHolder] after updating.
 */
inline fun <reified T: ViewGroup.LayoutParams> RecyclerView.ViewHolder.updateParams(action: T.() -> Unit): RecyclerView.ViewHolder
        = itemView.let { view ->
    (view.layoutParams as? T)?.let { params ->
        action(params)
        // Reassigning the params requests a new layout so the change takes effect. If the params
        // are not a T, action is skipped and the view is left unchanged.
        view.layoutParams = params
    }
    // Returns the holder itself so calls can be chained.
    return@let this@updateParams
}


/**
 * Utility function to tint the [Drawable]
 *
 * @receiver [Drawable] to tint color for
 *
 * @param color color to mask.
 * 
 * @return tinted [Drawable].
 */
fun Drawable.withTintColor(color: Int) = DrawableCompat.wrap(mutate()).apply {
    // mutate() above keeps this tint from reaching other drawables that share the same constant
    // state.
    DrawableCompat.setTint(this, color)
    // SRC_ATOP paints the tint only where the drawable is opaque, replacing its own colors.
    DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_ATOP)
}

// Private helpers------------------------------------------------------------------------------------------------------

private fun getAppContext() = ContextRegistry.applicationContext

/**
 * Resources come from the application context, not from an activity.
 */
internal fun getAppResources() = getAppContext().resources

/**
 * Helper function to set legacy button color.
 */
private fun setLegacyButtonColor(button: Button, color: Int) =
        (button.background as? GradientDrawable)?.setColor(color)
                ?: throw IllegalStateException("Unsupported drawable type: ${button.background.javaClass}")

/**
 * Helper function to set ripple button color.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
private fun setRippleButtonColor(button: Button, color: Int) {
    // A ripple background must hold a GradientDrawable under ymnc_button_bg. A plain
    // GradientDrawable is also accepted, and anything else throws IllegalStateException.
    when (button.background) {
        is RippleDrawable -> {
            (button.background as RippleDrawable).findDrawableByLayerId(R.id.ymnc_button_bg)
                        ?.let {
                            (it as? GradientDrawable)?.setColor(color)
                                    ?: throw IllegalStateException("Unsupported drawable type: ${it.javaClass}")
                        }
                    ?: throw IllegalStateException("Not found layer with id 'ymnc_button_bg'")
        }
        is GradientDrawable -> (button.background as GradientDrawable).setColor(color)
        else -> throw IllegalStateException("Unsupported drawable type: ${button.background.javaClass}")
    }
}
