package com.yahoo.mobile.client.android.monocle.viewmodel

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * Outcome of a similar-products load: the products, or the error that stopped the load.
 */
data class MNCSimilarProductsResult(
    val products: List<MNCProduct> = emptyList(),
    val error: Throwable? = null
)
