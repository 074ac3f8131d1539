/*
 * Carries the shipping text to display, which is null when there is none.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductShippingInfoPresentSpec(var text: String? = null)
