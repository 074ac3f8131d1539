/*
 * Receives category ids in sorted order, or a status code and message on failure.
 */
package com.yahoo.mobile.client.android.monocle.network

/**
 * Listener for category orderlist
 */
interface IMNCCustomCategoryOrderLoadedListener {
    fun onSuccess(sortedCategoryIds: List<String>?)
    fun onFailure(statusCode: Int, message: String?)
}
