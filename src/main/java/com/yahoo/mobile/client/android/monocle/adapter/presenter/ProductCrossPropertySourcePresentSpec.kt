/*
 * Holds one center-right slot id, a show flag and the label text, and its defaults show nothing.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

data class ProductCrossPropertySourcePresentSpec(
    val centerRightInfo : Int = View.NO_ID,
    val showSource : Boolean = false,
    val text : String? = null
)
