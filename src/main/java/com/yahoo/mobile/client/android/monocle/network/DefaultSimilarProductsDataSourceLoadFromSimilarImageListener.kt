/*
 * Bridges the image-search response callback into a suspended coroutine. A failure resumes the
 * continuation with a NetworkException tagged with the image-search request type. A success first
 * passes the result through the data source's tracking preparation, using the Image target type,
 * and then resumes with it. Only one of the two callbacks should fire per request, because a
 * CancellableContinuation throws if it is resumed twice.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkRequestType
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetType

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * 调用图片搜索的callback
 * @param continuation 挂起函数
 * @param source 数据源
 * @param productId 请求的product id
 */
internal class DefaultSimilarProductsDataSourceLoadFromSimilarImageListener(
    private val continuation: CancellableContinuation<MNCPrismResult>,
    private val source: DefaultSimilarProductsDataSource,
    private val productId: String
) : ResponseListener<MNCPrismResult> {

    /**
     * 调用图片搜索错误callback
     */
    override fun onFailure(statusCode: Int, msg: String?) {
        // The status code and message travel inside the exception, so the awaiting caller sees
        // this failure thrown from its suspension point.
        continuation.resumeWithException(
            NetworkException(
                NetworkRequestType.GetSimilarProductsFromImageSearch,
                statusCode,
                msg
            )
        )
    }

    /**
     * 调用图片搜索成功callback
     */
    override fun onSuccess(result: MNCPrismResult) {
        // The caller receives the value returned by the tracking preparation, not the raw
        // response.
        val jobResult: MNCPrismResult = source.prepareDataForI13n(
            MNCTrackTargetType.Image,
            productId,
            result
        )
        continuation.resume(jobResult)
    }
}
