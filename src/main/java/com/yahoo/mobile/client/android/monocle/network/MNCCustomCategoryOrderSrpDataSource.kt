/*
 * Loads a search result page and a category id order at the same time on a background coroutine.
 * It then reorders the result's categories by that order and hands the result to a listener on the
 * main thread. Two callback-based loaders are wrapped as suspend functions and run as parallel
 * async children of one launched job. If either child fails, the job is cancelled, and the job's
 * completion callback reports the failure to the listener on the main thread. The returned request
 * wraps the job, so a caller can cancel both loads.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.exception.ResponseFailureException
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MNCCustomCategoryOrderSrpDataSource(private val property: MNCAppProperty, private val customCategoryOrderLoader: MNCCustomCategoryOrderLoader)
    : MNCSrpDataSource() {

    /**
     * Cancellable so that cancelling the job also cancels the API request by its id. A null result
     * with a null error becomes an IllegalStateException, so the coroutine still finishes.
     */
    private suspend fun loadSearchResult(data: MNCSearchConditionData) = suspendCancellableCoroutine<MNCSearchResult> { continuation ->
        val requestId = MonocleApiClient.getProductList(property, data) { searchResult: MNCSearchResult?, error: Throwable? ->
            if (searchResult != null) {
                continuation.resume(searchResult)
            } else {
                continuation.resumeWithException(error ?: IllegalStateException())
            }
        }
        continuation.invokeOnCancellation {
            MonocleApiClient.cancelRequest(requestId)
        }
    }

    /**
     * A plain suspendCoroutine, so cancellation does not stop the order loader; the coroutine
     * resumes only when the loader calls back.
     */
    private suspend fun loadSortedCategoryIds(data: MNCSearchConditionData) = suspendCoroutine<List<String>> { continuation ->
        customCategoryOrderLoader.loadCustomCategoryOrder(data) { categoryIds: List<String> ->
            continuation.resume(categoryIds)
        }
    }

    override fun load(conditionData: MNCSearchConditionData, listener: IMNCSrpDataLoadedListener): MNCCancellableRequest {
        // Failures are reported to the listener from invokeOnCompletion below.
        val handler = CoroutineExceptionHandler { _, _ -> }
        val job = GlobalScope.launch(Dispatchers.IO + handler) {
            val sortedCategoryIdsDeferred = async {
                loadSortedCategoryIds(conditionData)
            }
            val searchResultDeferred = async {
                loadSearchResult(conditionData)
            }
            val sortedCategoryIds = sortedCategoryIdsDeferred.await()
            val result = searchResultDeferred.await()

            // Custom categories are used when present; otherwise the plain categories are
            // reordered.
            val customCategories = if (result.customCategories.isNotEmpty()) {
                result.customCategories
            } else {
                result.categories
            }
            // Categories in the loaded order first, then the remaining ones in their original order.
            val orderedCategories = customCategories.associateBy { it.id }.toMutableMap().run {
                val ordered = mutableListOf<MNCCategory>()
                sortedCategoryIds.forEach {
                    get(it)?.let { category ->
                        ordered.add(category)
                        remove(it) } }
                ordered.addAll(values)
                ordered
            }

            withContext(Dispatchers.Main) {
                // Both category fields get the same reordered list.
                listener.onSuccess(result.copy(customCategories = orderedCategories, categories = orderedCategories))
            }
        }

        // Runs for any non-null cause, including cancellation. A ResponseFailureException supplies
        // its status code; any other error is reported with code 0.
        job.invokeOnCompletion { e ->
            e?.let {
                GlobalScope.launch(Dispatchers.Main) {
                    if (e is ResponseFailureException) {
                        listener.onFailure(e.statusCode, e.message)
                    }
                    else {
                        listener.onFailure(0, e.message)
                    }
                }
            }
        }

        return MNCCoroutineCancellableRequest(job)
    }
}
