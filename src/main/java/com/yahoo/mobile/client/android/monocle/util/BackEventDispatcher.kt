package com.yahoo.mobile.client.android.monocle.util

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * BackEventDispatcher is a singleton registry of OnBackPressedListener which forwards onBackPressed
 * to registered listeners. This makes back press a global event and allows for views and
 * fragments to hijack the back button.
 */
object BackEventDispatcher {

    interface OnBackPressedListener {

        /**
         * @return true to indicate that back-press has been handled, and no further back-press
         * should be performed.
         */
        fun onBackPressed(): Boolean
    }

    private val listeners = ArrayList<WeakReference<OnBackPressedListener>>()

    fun onBackPressed(): Boolean {
        // any() stops at the first listener returning true, so earlier registrations take
        // priority. Cleared references count as unhandled and stay in the list.
        return listeners.any {
            it.get()?.onBackPressed() == true
        }
    }

    fun registerListener(listenerRef: WeakReference<OnBackPressedListener>) {
        listeners.add(listenerRef)
    }

    /**
     * Removal uses equals, which WeakReference does not override, so the exact registered
     * reference instance must be passed.
     */
    fun unregisterListener(listenerRef: WeakReference<OnBackPressedListener>) {
        listeners.remove(listenerRef)
    }
}
