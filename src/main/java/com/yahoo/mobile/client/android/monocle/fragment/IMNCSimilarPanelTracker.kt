package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData

/**
 * Tracker protocol used to define telemetry events for Similar Products products list.
 */
interface IMNCSimilarPanelTracker {

    /**
     * Called when similar product main screen is displayed for the first time.
     */
    fun logScreen(conditionData: MNCSimilarProductsConditionData)

    /**
     * Called when similar product panel is closed.
     */
    fun logDismissed(conditionData: MNCSimilarProductsConditionData, loadedAt: Long, totalCount: Int)

    /**
     * Called when sort button is clicked.
     */
    fun logSortButtonClicked(conditionData: MNCSimilarProductsConditionData, sortType: MNCSimilarProductsSortType)

    /**
     * Called when a product item is displayed.

     * @param conditionData Data of the current similar products condition
     * @param product The product that was shown
     * @param targetType The target type of the type of this item
     * @param ccode The ccode returned along with this item
     * @param totalCount Total number of items shown
     */
    fun logItemDisplayed(conditionData: MNCSimilarProductsConditionData, product: MNCProduct,
                         targetType: String, ccode: String, totalCount: Int)

    /**
     * Called when a product item is clicked.
     */
    fun logItemClicked(conditionData: MNCSimilarProductsConditionData, product: MNCProduct, position: Int, totalCount: Int)

    /**
     * Called when a product item's like button is clicked.
     */
    fun logProductLiked(conditionData: MNCSimilarProductsConditionData, product: MNCProduct, isLiked: Boolean)

    /**
     * Called when user is swiping up to see more similar products.
     */
    fun logSwipeToFull(conditionData: MNCSimilarProductsConditionData)

    /**
     * Called when user clicks the image search entrance button.
     */
    fun logImageSearchEntranceClicked(conditionData: MNCSimilarProductsConditionData)
}
