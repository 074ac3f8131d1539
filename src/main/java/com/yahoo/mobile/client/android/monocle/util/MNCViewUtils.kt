/*
 * Applies a state list animator only on API 21 and above, and reads the screen width in pixels
 * from the app resources.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.animation.StateListAnimator
import android.os.Build
import android.view.View

import kotlin.jvm.JvmStatic

object MNCViewUtils {
    @JvmStatic
    fun setStateListAnimator(view: View, animator: StateListAnimator?) {
        // Below Lollipop the call is silently skipped, so the animator is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setStateListAnimator(animator)
        }
    }

    /**
     * The width is recomputed on every access and is not cached.
     */
    val screenWidth: Int
        get() {
            val res = getAppResources()
            val displayMetrics = res.displayMetrics
            return displayMetrics.widthPixels
        }
}
