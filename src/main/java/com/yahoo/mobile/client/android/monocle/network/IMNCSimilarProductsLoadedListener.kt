package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult

/**
 * Callback for the similar products loading result
 */
interface IMNCSimilarProductsLoadedListener {
    /**
     * One callback for every outcome; there is no separate failure method.
     */
    fun onCompleted(result: MNCSimilarProductsResult)
}
