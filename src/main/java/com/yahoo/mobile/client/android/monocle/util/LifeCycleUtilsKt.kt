@file:JvmName("LifeCycleUtilsKt")

package com.yahoo.mobile.client.android.monocle.util

import androidx.fragment.app.Fragment

/**
 * check if a fragment is valid -- e.g.
 *  1. it is attached to an activity
 *  2. it is NOT marked as removing
 *  3. it is NOT detached
 */
fun Fragment.isValid() :Boolean {
    val activity = activity ?: return false

    // A fragment still added to a finishing or destroyed activity counts as invalid.
    if (activity.isFinishing || activity.isDestroyed) {
        return false
    }
    if (!isAdded || isDetached || isRemoving) {
        return false
    }
    return true
}
