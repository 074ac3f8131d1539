/*
 * Fetches search suggestions from the assist service and converts each AssistResponse into an
 * MNCSuggestionResult. Both entry points build the same query map with buildQueryParams and send
 * it through the execute extension. One form reports to an optional listener and returns the UUID
 * from execute. The other suspends until the callback fires.
 */
package com.yahoo.mobile.client.android.monocle.network.apiclient

import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionResult
import com.yahoo.mobile.client.android.monocle.model.assist.AssistResponse
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.converter.AssistResponseConverter
import com.yahoo.mobile.client.android.monocle.getSuggestionQueryPropertyParams
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.AssistService
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class MonocleAssistClient(private val assistApiService: AssistService) {
    /**
     * The listener is optional; when it is null the request is still sent and its result is
     * dropped.
     */
    fun getSuggestionList(property: MNCAppProperty, conditionData: MNCSearchConditionData, listener: ResponseListener<MNCSuggestionResult>?): UUID {
        val callback: IMNCApiCallback<AssistResponse> = object : IMNCApiCallback<AssistResponse> {
            override fun onFailure(statusCode: Int, errorMsg: String) {
                listener?.onFailure(statusCode, errorMsg)
            }

            override fun onSuccess(response: AssistResponse) {
                // Conversion happens inside the success callback, so the listener only ever
                // receives the converted MNCSuggestionResult, never the raw response.
                listener?.onSuccess(AssistResponseConverter(response).toSuggestionResult())
            }
        }
        val call = assistApiService.getSuggestionList(buildQueryParams(property, conditionData))
        // Returns the UUID that execute produces for this call.
        return call.execute(callback)
    }

    /**
     * Coroutine form. Both the status code and the error message are dropped, so a null result is
     * the only sign of failure.
     */
    suspend fun getSuggestionList(property: MNCAppProperty, conditionData: MNCSearchConditionData): MNCSuggestionResult? {
        return suspendCoroutine { continuation ->
            val callback: IMNCApiCallback<AssistResponse> = object : IMNCApiCallback<AssistResponse> {
                override fun onFailure(statusCode: Int, errorMsg: String) {
                    // Failure resumes with null rather than throwing, so callers must check for
                    // null.
                    continuation.resume(null)
                }

                override fun onSuccess(response: AssistResponse) {
                    continuation.resume(AssistResponseConverter(response).toSuggestionResult())
                }
            }

            assistApiService.getSuggestionList(buildQueryParams(property, conditionData)).execute(callback)
        }
    }

    @VisibleForTesting
    fun buildQueryParams(property: MNCAppProperty, conditionData: MNCSearchConditionData): Map<String, String> {
        // A LinkedHashMap keeps parameters in insertion order. For Store with a valid category of
        // id "12" and level 3, the keys come out as cid, cat, clv, ddType, query, property, limit.
        val params: MutableMap<String, String> = LinkedHashMap()
        // Category parameters are added only when a category is present and isValidCategory holds;
        // the same id goes into both cid and cat.
        conditionData.category?.let {
            if (it.isValidCategory) {
                params["cid"] = it.id
                params["cat"] = it.id
                // clv is set only when the category has a level.
                it.level?.let { lv -> params["clv"] = lv.toString() }
            }
        }
        // Only Store and Sas add a ddType; every other property sends no ddType key.
        when (property) {
            MNCAppProperty.Store -> {
                // ddType is store dd
                params["ddType"] = "storedd"
            }
            MNCAppProperty.Sas -> {
                // ddType is sas dd
                params["ddType"] = "sasdd"
            }
            else -> {
                // do nothing
            }
        }
        // query, property and limit are always set, whatever the category or property.
        params["query"] = conditionData.searchableKeyword
        params["property"] = property.getSuggestionQueryPropertyParams()
        // The suggestion count is fixed at 10 and cannot be changed by callers.
        params["limit"] = "10"
        return params
    }
}
