package com.yahoo.mobile.client.android.monocle.view.listener

import android.view.View

/**
 * An interface to interact with the events on list view card's overflow menu
 */
interface IMNCOverflowMenuEventListener {
    /**
     * Each callback receives the view that was clicked in the card's overflow menu.
     */
    fun onOverflowButtonClicked(view: View)
    fun onOverflowSimilarClicked(view: View)
    fun onOverflowFeatureClicked(view: View)
    fun onOverflowMaskClicked(view: View)
    fun onOverflowCompareClicked(view: View)
}
