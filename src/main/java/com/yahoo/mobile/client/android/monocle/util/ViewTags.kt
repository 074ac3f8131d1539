package com.yahoo.mobile.client.android.monocle.util

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import com.yahoo.mobile.client.android.monocle.R

/**
 * Type-safe access to custom tags on the view.
 *
 * Add custom tags here in this class as needed.
 */
class ViewTags(private val view: View) {
    /**
     * A tag of another type reads as null instead of throwing. Setting null clears the tag.
     */
    var springEndListener: DynamicAnimation.OnAnimationEndListener?
        get() = view.getTag(R.id.ymnc_spring_end_listener) as? DynamicAnimation.OnAnimationEndListener
        set(value) = view.setTag(R.id.ymnc_spring_end_listener, value)

}
