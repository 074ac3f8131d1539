/*
 * Builds the popular-keyword suggestion by merging keywords supplied by a host delegate with
 * keywords fetched from the server for the current category or seller. getSuggestionData first
 * chooses a category or seller id, then takes the delegate's keywords. It tops the list up to the
 * delegate's requested count from an LRU cache or a network fetch, leaving out duplicates.
 * Everything is gathered in one insertion-ordered map and returned as a single suggestion item, or
 * as an empty list when nothing was gathered.
 */
package com.yahoo.mobile.client.android.monocle.manager

import android.util.LruCache
import androidx.annotation.WorkerThread
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCDefaultSuggestionDataSource
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import kotlin.math.max

/**
 * Fetches popular keywords of the platform and of sellers and wraps them
 * into suggestion items.
 */
class MNCPopularKeywordsDataManager : MNCDefaultSuggestionDataSource() {
    companion object {
        const val POPULAR_KEYWORDS_FETCH_COUNT = 30
    }

    /**
     * Keyed by category or seller id; with the default entry size of one, this holds up to 10240
     * ids. Empty or null results are never stored, so they are fetched again.
     */
    private val keywordCache = LruCache<String, List<String>?>(10240)

    private fun resolveAppProperty(): MNCAppProperty {
        return MonocleEnvironment.config.appProperty
    }

    private fun resolvePopularKeywordDelegate(): MonocleEnvironment.IMNCSearchPopularKeywordDelegate? {
        return MonocleEnvironment.config.searchPopularKeywordDelegate
    }

    @WorkerThread
    override fun getSuggestionData(keyword: String?, conditionData: MNCConditionData): List<MNCSuggestionItemData>? {
        // The id stays at "0" unless a valid category is set; a seller, when used, overrides the
        // category.
        var categoryId: String = "0"
        var level: Int? = null
        var isInfluencerConditionExisted = false
        if (conditionData is MNCSearchConditionData) {
            val category = conditionData.category
            if (category?.isValidCategory == true) {
                categoryId = category.id ?: categoryId
                level = category.level
                isInfluencerConditionExisted = true
            }
            // A seller replaces the category only for the Sas app property; a seller without an id
            // falls back to "0".
            if (conditionData.isInStoreOrSeller && resolveAppProperty() == MNCAppProperty.Sas) {
                val seller = conditionData.seller
                if (seller != null) {
                    categoryId = seller.id ?: "0"
                    level = seller.level
                    isInfluencerConditionExisted = true
                }
            }
        }

        if (categoryId.isEmpty()) {
            categoryId = "0"
        }

        val keywordData = LinkedHashMap<String, Any>()

        // fetch popular keywords from delegate
        val popularKeywordDelegate = resolvePopularKeywordDelegate()
        if (popularKeywordDelegate != null) {
            val clientPopularKeywords = popularKeywordDelegate.fetchPopularKeywordMap()
            // When a category or seller condition is set, the delegate's keywords are dropped, so
            // that every keyword comes from the server list.
            if (!isInfluencerConditionExisted) {
                keywordData.putAll(clientPopularKeywords)
            }
        }

        // Without a delegate the target count is 0, so no server fetch happens and the result is
        // empty.
        val fillSearchHotKeywordsToCount = if (popularKeywordDelegate != null) {
            max(0, popularKeywordDelegate.fillSearchHotKeywordsToCount())
        } else {
            0
        }

        // check cache if keywords still under count requirement
        if (keywordData.size < fillSearchHotKeywordsToCount) {
            var platformKeywords = keywordCache.get(categoryId)
            if (platformKeywords.isNullOrEmpty()) {
                platformKeywords = fetchPopularKeywords(categoryId, level)
                if (!platformKeywords.isNullOrEmpty()) {
                    keywordCache.put(categoryId, platformKeywords)
                }
            }

            if (!platformKeywords.isNullOrEmpty()) {
                // Delegate keywords come first in the map because a LinkedHashMap keeps insertion
                // order.
                val clientKeywordSet = keywordData.keys
                val noDuplicatedKeywords = platformKeywords.filter { keyword ->
                    !clientKeywordSet.contains(keyword)
                }
                val completionSuggestionItems = buildSuggestionItems(
                        noDuplicatedKeywords,
                        conditionData)
                keywordData.putAll(
                        completionSuggestionItems.take(fillSearchHotKeywordsToCount - keywordData.size)
                                .toMap())
            }
        }

        val suggestionData: MutableList<MNCSuggestionItemData> = ArrayList()

        if (keywordData.isNotEmpty()) {
            // The whole map is wrapped in one item whose actionData is the map itself, so the
            // returned list holds at most one entry.
            suggestionData.add(buildSuggestionItem(keywordData))
        }
        return suggestionData
    }

    private fun fetchPopularKeywords(categoryId: String?, level: Int?): List<String>? {
        val originalResponse = MonocleApiClient.fetchPopularKeywords(categoryId, level)
        // Trims the server reply to at most 30 keywords; a null reply stays null.
        return originalResponse?.take(POPULAR_KEYWORDS_FETCH_COUNT)
    }

    private fun buildSuggestionItem(map: LinkedHashMap<String, Any>) =
            MNCSuggestionItemData.buildSuggestionItemData {
                this.type = MNCSuggestionType.PopularKeyword
                this.displayPrimaryText = MNCSuggestionType.PopularKeyword.toString()
                this.actionData = map
            }

    private fun buildSuggestionItems(words: List<String>, currentConditionData: MNCConditionData?):
            List<Pair<String, MNCSuggestionItemData>> {
        // Each keyword gets its own search condition that copies the current category. Inside a
        // store or seller, only the Sas app property also copies the seller; other app properties
        // return early with the category alone.
        return words.map {
            val searchConditionData = MNCSearchConditionData(it)
            if (currentConditionData is MNCSearchConditionData) {
                searchConditionData.category = currentConditionData.category
                if (currentConditionData.isInStoreOrSeller) {
                    if (resolveAppProperty() != MNCAppProperty.Sas) {
                        return@map it to MNCSuggestionItemData.buildSuggestionItemData {
                            this.type = MNCSuggestionType.PopularKeyword
                            this.displayPrimaryText = it
                            this.actionData = searchConditionData
                        }
                    }
                    searchConditionData.seller = currentConditionData.seller
                }
            }

            it to MNCSuggestionItemData.buildSuggestionItemData {
                this.type = MNCSuggestionType.PopularKeyword
                this.displayPrimaryText = it
                this.actionData = searchConditionData
            }
        }
    }
}
