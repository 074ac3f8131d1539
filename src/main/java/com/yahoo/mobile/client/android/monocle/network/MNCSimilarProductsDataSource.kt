package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData

/**
 * Loads the products similar to the one in the condition data.
 */
abstract class MNCSimilarProductsDataSource {
    abstract fun load(conditionData: MNCSimilarProductsConditionData, listener: IMNCSimilarProductsLoadedListener): MNCCancellableRequest
}
