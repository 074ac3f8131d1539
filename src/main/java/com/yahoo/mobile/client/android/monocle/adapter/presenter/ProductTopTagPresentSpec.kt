/*
 * Names the drawable for a product's top tag; null means no tag.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductTopTagPresentSpec(val drawableResId: Int? = null)
