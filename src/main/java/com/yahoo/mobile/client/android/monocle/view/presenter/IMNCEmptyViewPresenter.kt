/*
 * Contract for filling an MNCEmptyView with one empty state.
 */
package com.yahoo.mobile.client.android.monocle.view.presenter

import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView

interface IMNCEmptyViewPresenter {
    fun showEmptyView(view: MNCEmptyView)
}
