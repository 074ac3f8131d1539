package com.yahoo.mobile.client.android.monocle.adapter

/**
 * A ghost type to indicate the loading more event
 */
object LoadingMoreData
