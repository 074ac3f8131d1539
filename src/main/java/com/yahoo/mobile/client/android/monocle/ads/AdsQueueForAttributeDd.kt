/*
 * Builds at most one attribute-suggestion ad from a search result's secondary filters. The init
 * block skips cluster attributes and filters whose title contains an excluded word. Each remaining
 * filter becomes up to two UI filters, one for each comma-separated value not already used by an
 * earlier filter. A single holder, which also carries the predicted category ids, is passed to
 * plusAssign only when at least four UI filters result.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCAttributeSuggestion
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Attribute suggestion built from the secondary filters of a search result
 */
internal class AdsQueueForAttributeDd(
    searchResult: MNCSearchResult
) : BaseAdsQueue() {

    init {
        val attributes = mutableSetOf<String>()
        val sndFilters = searchResult.sndFilters.flatMap { nativeFilter ->
            val attributeTitle = nativeFilter.title
            val filterText = nativeFilter.value
            when {
                nativeFilter.isClusterAttribute ||
                        excludedTitleWords.any { attributeTitle.contains(it) } -> {
                    emptyList<MNCUiFilter>()
                }
                else -> {
                    // Take distinct values only
                    val values = filterText.split(",").filterNot { attributes.contains(it) }.take(2)
                    attributes += values
                    values.map { attributeValue ->
                        MNCUiFilter.buildUiFilter {
                            type = MNCUiFilter.Type.Attribute
                            id = R.id.ymnc_filter_attribute
                            name = attributeValue
                            // The value joins title and value with an underscore, so title Color
                            // and value red give Color_red.
                            value = "${attributeTitle}_$attributeValue"
                            attribute = attributeTitle
                        }
                    }
                }
            }
        }
        // The threshold of four counts the flattened UI filters, not the source filters; two
        // filters with two values each are enough.
        if (sndFilters.size >= 4) {
            plusAssign(
                MNCProduct.Builder()
                    .setId("attribute_dd")
                    .setAttributeSuggestion(MNCAttributeSuggestion(sndFilters))
                    .setPredictedCategoryIds(searchResult.predictedCategoryIds)
                    .build()
            )
        }
    }

    companion object {
        private val excludedTitleWords = listOf("尺寸", "大小")
    }
}
