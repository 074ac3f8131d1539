/*
 * Holds a tag's style, text color and text, with optional drawable and fill color.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class TagSpec(
        val style: Int,
        val textColor: Int,
        val text: String,
        val drawableId: Int? = null,
        val filledColor: Int? = null)
