/*
 * Holds the optional background colour, background drawable and priority tag for one product row.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

internal data class ProductAdsPresentSpec internal constructor(
        val highlightBgColor: Int? = null,
        val highlightBgDrawableResId: Int? = null,
        val priorityTagSpec: TagSpec? = null)
