/*
 * Callback for a filter click, passing the view and filter title.
 */
package com.yahoo.mobile.client.android.monocle.view.listener

import android.view.View

interface OnFilterClickListener {
    fun onFilterClicked(view: View, filterTitle: String)
}
