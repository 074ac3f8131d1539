/*
 * Receives the product list of one search, or a status code and message when loading fails.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

/***
 * A listener for products list
 */
interface IMNCSrpDataLoadedListener {
    fun onSuccess(result: MNCSearchResult?)
    fun onFailure(statusCode:Int, message:String?)
}
