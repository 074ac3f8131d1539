/*
 * Carries a product's display name, possibly null, to the title presenter.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductTitlePresentSpec(val name: String?)
