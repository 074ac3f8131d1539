/*
 * Builds a single keyword-suggestion ad from the related keywords of a search result, which also
 * carries the predicted category ids.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCKeywordSuggestion
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

/**
 * Keyword suggestion built from the related keywords of a search result
 */
internal class AdsQueueForKeywordDd(
    searchResult: MNCSearchResult
) : BaseAdsQueue() {

    init {
        val relatedKeywords = searchResult.relatedKeywords
        // With fewer than four related keywords nothing is passed to plusAssign.
        if (relatedKeywords.size >= 4) {
            plusAssign(
                MNCProduct.Builder()
                    .setId("keyword_dd")
                    .setKeywordSuggestion(MNCKeywordSuggestion(relatedKeywords))
                    .setPredictedCategoryIds(searchResult.predictedCategoryIds)
                    .build()
            )
        }
    }
}
