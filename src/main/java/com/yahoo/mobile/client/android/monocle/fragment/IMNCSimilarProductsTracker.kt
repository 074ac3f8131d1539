package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * Tracker protocol used to define telemetry events for Similar Products products list.
 */
@Deprecated(
    message = "User IMNCSimilarPanelTracker instead",
    replaceWith = ReplaceWith("IMNCSimilarPanelTracker")
)
/**
 * IMNCSimilarPanelTracker has the same events, but each takes MNCSimilarProductsConditionData, and
 * logScreen takes it instead of a product. It also adds logImageSearchEntranceClicked, which has
 * no counterpart here.
 */
interface IMNCSimilarProductsTracker {

    /**
     * Called when similar product main screen is displayed for the first time.
     */
    fun logScreen(product: MNCProduct)

    /**
     * Called when similar product panel is closed.
     */
    fun logDismissed(loadedAt: Long, totalCount: Int)

    /**
     * Called when sort button is clicked.
     */
    fun logSortButtonClicked(sortType: MNCSimilarProductsSortType)

    /**
     * Called when a product item is displayed.

     * @param product The product that was shown
     * @param targetType The target type of the type of this item
     * @param ccode The ccode returned along with this item
     * @param totalCount Total number of items shown
     */
    fun logItemDisplayed(product: MNCProduct, targetType: String, ccode: String, totalCount: Int)

    /**
     * Called when a product item is clicked.
     */
    fun logItemClicked(product: MNCProduct, position: Int, totalCount: Int)

    /**
     * Called when a product item's like button is clicked.
     */
    fun logProductLiked(product: MNCProduct, isLiked: Boolean)

    /**
     * Called when user is swiping up to see more similar products.
     */
    fun logSwipeToFull()
}
