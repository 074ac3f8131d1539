/*
 * Adapts the view-also-view response callback to a suspended coroutine. A failure resumes the
 * continuation with a NetworkException typed as the view-also-view request. A success resumes with
 * the result after the data source prepares it for tracking under the ViewAlsoView target type.
 * The coroutine stays suspended until one of these callbacks fires.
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
 * 调用view also view API的callback
 * @param continuation 挂起函数
 * @param source 数据源
 * @param productId 请求的product id
 */
internal class DefaultSimilarProductsDataSourceLoadFromViewAlsoViewListener(
    private val continuation: CancellableContinuation<MNCPrismResult>,
    private val source: DefaultSimilarProductsDataSource,
    private val productId: String
) : ResponseListener<MNCPrismResult> {

    override fun onFailure(statusCode: Int, msg: String?) {
        // The request type lets callers tell this failure apart from the image-search failure,
        // which carries the same status code and message fields.
        continuation.resumeWithException(
            NetworkException(
                NetworkRequestType.GetSimilarProductsFromViewAlsoView,
                statusCode,
                msg
            )
        )
    }

    override fun onSuccess(result: MNCPrismResult) {
        // The product id is passed along with the result, so the tracking data ties these products
        // to the product they were requested for.
        val jobResult: MNCPrismResult = source.prepareDataForI13n(
            MNCTrackTargetType.ViewAlsoView,
            productId,
            result
        )
        continuation.resume(jobResult)
    }
}
