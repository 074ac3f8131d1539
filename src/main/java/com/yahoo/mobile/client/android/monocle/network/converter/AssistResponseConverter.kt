/*
 * Wraps an AssistResponse and builds an MNCSuggestionResult from its result set, using the
 * AssistResultSet extension converters.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionResult
import com.yahoo.mobile.client.android.monocle.model.assist.AssistResponse

/**
 * Converts an assist response into an MNCSuggestionResult.
 */
class AssistResponseConverter(
    private val response: AssistResponse
) {

    /**
     * A null result set, or any null list a converter returns, becomes an empty list, so all four
     * sections are always set.
     */
    fun toSuggestionResult() = MNCSuggestionResult.buildSuggestionResult {
        val resultSet = response.resultSet
        setKeywords(resultSet?.convertKeywords() ?: listOf())
        setCategories(resultSet?.convertCategories() ?: listOf())
        setClusters(resultSet?.convertClusters() ?: listOf())
        setMerchants(resultSet?.convertSellers() ?: listOf())
    }
}
