/*
 * Finds a view by id in a fragment's current root view each time it is invoked.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.view.View
import androidx.fragment.app.Fragment

class ImageSearchDetectFragmentViewLookup(private val fragment: Fragment, private val id: Int) : Function0<View> {
    override operator fun invoke(): View {
        // Throws instead of returning null when the fragment has no root view.
        val result = fragment.view ?: throw IllegalStateException("fragment root view is null, maybe calling this view after fragment got detached.")
        return result.findViewById(id)
    }
}
