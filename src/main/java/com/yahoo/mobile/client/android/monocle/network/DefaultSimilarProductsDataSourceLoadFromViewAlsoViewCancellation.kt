/*
 * Cancellation handler that ignores its cause and cancels the view-also-view request identified by
 * the stored request id.
 */
package com.yahoo.mobile.client.android.monocle.network

import java.util.UUID

/**
 * 通过view also view API加载相似商品可能触发cancellation exception时的回调
 */
internal class DefaultSimilarProductsDataSourceLoadFromViewAlsoViewCancellation(
    private val requestId: UUID
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        MonocleApiClient.cancelRequest(requestId)
    }
}
