/*
 * Carries an optional rating score and an already formatted rating count.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductRatingPresentSpec(val ratingScore: Float? = null, val ratingCount: String? = null)
