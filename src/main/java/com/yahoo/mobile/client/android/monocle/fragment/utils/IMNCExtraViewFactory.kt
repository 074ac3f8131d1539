/*
 * Two-step hook for an extra product view: createView builds it under a parent, then bindView
 * fills it for each product.
 */
package com.yahoo.mobile.client.android.monocle.fragment.utils

import android.view.View
import android.view.ViewGroup

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

interface IMNCExtraViewFactory {

    fun createView(parent: ViewGroup): View

    fun bindView(view: View, product: MNCProduct)
}
