/*
 * Cancellation handler that ignores its cause and cancels the image-search request registered
 * under the stored request id.
 */
package com.yahoo.mobile.client.android.monocle.network

import java.util.UUID

/**
 * 通过图片搜索加载相似商品API可能触发cancellation exception时的回调
 */
internal class DefaultSimilarProductsDataSourceLoadFromSimilarImageCancellation(
    private val requestId: UUID
) : (Throwable?) -> Unit {

    /**
     * @param cause exception
     */
    override fun invoke(cause: Throwable?) {
        MonocleApiClient.cancelRequest(requestId)
    }
}
