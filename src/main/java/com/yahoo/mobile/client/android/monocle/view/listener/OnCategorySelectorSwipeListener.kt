/*
 * Callback for a swipe on a category selector view.
 */
package com.yahoo.mobile.client.android.monocle.view.listener

import android.view.View

interface OnCategorySelectorSwipeListener {
    fun onCategorySelectorSwiped(view: View)
}
