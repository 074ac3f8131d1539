/*
 * Builds the ordered list of search-assist rows shown while a keyword is typed. Each row comes
 * from the builder extensions at the bottom, which pair display text and an optional hint with
 * condition data that the row carries as its action. The default path puts the top suggested
 * keyword first, then one scoped or category/cluster section closed by the shared separator, then
 * the remaining keywords, and finally inserts merchant rows after matching hint-less rows. The
 * custom path gives two rows for the typed text, then one per suggested keyword.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionData
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.util.StringUtils
import java.util.LinkedList
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType

/**
 * The same sectionSeparator instance is added wherever a section ends; in the default path only
 * one branch adds it, so it appears at most once per build.
 */
class SearchAssistConverter(
    private val property: MNCAppProperty,
    private val sectionSeparator: MNCSuggestionItemData
) {
    companion object {
        const val maxAssistSize = 2
        /**
         * maxCategorySize also caps clusters and categories together (see the category loop),
         * while maxClusterSize caps clusters alone.
         */
        const val maxCategorySize = 2
        const val maxClusterSize = 2
    }

    /**
     * Returns at least two rows even when queryResult is null: the typed text with the condition's
     * own hint, then the typed text with the global-search label. Each suggested keyword adds one
     * row with no hint, and its lambda sets that keyword on the row's action data.
     */
    fun toCustomSuggestionItems(
        typingKeyword: String,
        conditionData: MNCConditionData,
        queryResult: MNCSuggestionResult?
    ): List<MNCSuggestionItemData> {
        return mutableListOf<MNCSuggestionItemData>().apply {
            add(
                conditionData.createCustomSuggestionItem(
                    keyword = typingKeyword,
                    hintText = conditionData.hintText
                ) {
                    keyword = typingKeyword
                }
            )
            add(
                conditionData.createCustomSuggestionItem(
                    keyword = typingKeyword,
                    hintText = R.string.ymnc_search_global.string()
                ) {
                    keyword = typingKeyword
                }
            )

            queryResult?.keywords?.forEach { keywordData ->
                val keyword = keywordData.name
                add(
                    conditionData.createCustomSuggestionItem(
                        keyword = keyword
                    ) {
                        this.keyword = keyword
                    }
                )
            }
        }
    }

    fun toDefaultSuggestionItems(
        typingKeyword: String,
        conditionData: MNCSearchConditionData,
        queryResult: MNCSuggestionResult?
    ): List<MNCSuggestionItemData> {
        return mutableListOf<MNCSuggestionItemData>().apply {
            // The first name is taken off right after this and the rest are drained after the
            // section, so each suggested keyword is listed once.
            val restKeywordsQueue = LinkedList<String>()
            restKeywordsQueue.addAll(queryResult?.keywords?.map {
                it.name
            }.orEmpty())

            // This is read before pollFirst, so mainKeyword is the top suggestion when there is
            // one. For example, typing "ipho" with suggestions [iphone, iphone case] gives
            // "iphone", and with no suggestions it gives "ipho".
            val mainKeyword = restKeywordsQueue.firstOrNull() ?: typingKeyword

            val firstKeyword: String? = restKeywordsQueue.pollFirst()
            if (firstKeyword != null) {
                add(conditionData.createKeywordSuggestionItem(keyword = firstKeyword))
            }

            when {
                // Only the first true branch runs: store/seller scope wins over category/cluster,
                // and assist categories show only when neither applies. If no branch matches, no
                // separator is added.
                conditionData.isInStoreOrSeller -> {
                    // This row keeps the seller scope but clears category, category extra and
                    // cluster. It uses the typed text, not mainKeyword.
                    add(conditionData.createKeywordSuggestionItem(
                        keyword = typingKeyword,
                        hintText = conditionData.sellerName
                    ) {
                        category = null
                        categoryExtra = null
                        cluster = null
                    })

                    add(conditionData.createKeywordSuggestionItem(
                        keyword = mainKeyword,
                        hintText = R.string.ymnc_search_global_all_assist.string()
                    ) {
                        // On this row's action data, this drops seller, category, cluster and
                        // filter attributes but keeps mainKeyword.
                        applyForGlobalSearch()
                    })
                    add(sectionSeparator)
                }
                conditionData.isInCategoryOrCluster -> {
                    add(conditionData.createKeywordSuggestionItem(
                        keyword = mainKeyword,
                        hintText = conditionData.categoryOrClusterName
                    ))

                    add(conditionData.createKeywordSuggestionItem(
                        keyword = mainKeyword,
                        hintText = R.string.ymnc_search_global.string()
                    ) {
                        applyForGlobalSearch()
                    })
                    add(sectionSeparator)
                }
                // Clusters are added first. Each row sets only its cluster name on the action
                // data, and each category row sets only its category.
                property.shouldShowAssistCategory -> {
                    val clusterList: List<MNCSuggestionData>? = queryResult?.clusters

                    val categoryList = queryResult?.categories

                    var totalCategoryAndClusterAdded = 0

                    if (clusterList != null && clusterList.isNotEmpty()) {

                        val clusterAssistSize = minOf(clusterList.size, maxClusterSize)
                        for (i in 0 until clusterAssistSize) {
                            val cluster = clusterList[i]

                            val clusterName = cluster.name
                            add(conditionData.createKeywordSuggestionItem(
                                keyword = mainKeyword,
                                hintText = clusterName
                            ) {
                                this.cluster = clusterName
                            })

                            totalCategoryAndClusterAdded++
                        }
                    }

                    if (categoryList != null && categoryList.isNotEmpty()) {
                        // The third bound shares the cap of 2 with clusters: 0 clusters allows 2
                        // categories, 1 cluster allows 1, and 2 clusters allow 0. A negative bound
                        // would give an empty range.
                        val maxCategoryAssistSize = minOf(categoryList.size, maxCategorySize, maxCategorySize - totalCategoryAndClusterAdded)

                        for (i in 0 until maxCategoryAssistSize) {
                            val category: MNCCategory = categoryList[i]

                            add(conditionData.createKeywordSuggestionItem(
                                keyword = mainKeyword,
                                hintText = StringUtils.decodeHtmlText(category.title)
                            ) {
                                this.category = category
                            })
                        }
                    }

                    add(sectionSeparator)
                }
        }

            // The remaining suggestions are added after the section, without hints.
            while (!restKeywordsQueue.isEmpty()) {
                val keyword = restKeywordsQueue.pollFirst()
                add(conditionData.createKeywordSuggestionItem(keyword = keyword))
            }

            // Insert a merchant item right after each item without hint text whose text matches a seller
            queryResult?.merchants?.let { sellers ->

                val allSellerMap: Map<String?, MNCSeller> = sellers.associateBy { it.textForAssistPosition }
                // i is advanced before the insert, so the merchant lands just after the matched
                // row. It is advanced again afterward so the inserted row is skipped. The size is
                // re-read on every pass because the list grows.
                var i = 0
                while (i < this.size) {
                    val item = this[i]

                    i++

                    val text = item.displayPrimaryText
                    // A null hint and an empty hint both count as no hint.
                    val hasHintText = item.displaySecondaryText?.isNotEmpty() == true

                    if (hasHintText.not()) {
                        // The key is the primary text. When several sellers share
                        // textForAssistPosition, associateBy keeps the last one.
                        allSellerMap[text]?.let { seller ->
                            this.add(i, seller.createMerchantSuggestionItem())
                            i++
                        }
                    }
                }
            }

        }
    }
}

/**
 * Patch the [MNCSearchConditionData] for clicking global search hard keyword
 * should apply global search instead of local search
 */
internal fun MNCSearchConditionData.applyForGlobalSearch() {
    // Clear filter attributes and seller/category/cluster fields
    filterSet.attributes = emptyList()
    seller = null
    category = null
    cluster = null
}

/**
 * The type defaults to Assist, and searchCondition is applied to whatever clone() returns. The
 * keyword argument only sets the displayed text; the action's keyword comes from the lambda.
 */
internal fun MNCConditionData.createCustomSuggestionItem(
    keyword: String,
    hintText: String? = null,
    type: MNCSuggestionType = MNCSuggestionType.Assist,
    searchCondition: MNCConditionData.() -> Unit = {}
): MNCSuggestionItemData {
    return MNCSuggestionItemData.buildSuggestionItemData {
        this.type = type
        displayPrimaryText = keyword
        displaySecondaryText = hintText
        actionData = clone().apply(searchCondition)
    }
}

/**
 * Unlike the custom builder, the type is always Assist and the action data comes from
 * copy(keyword), so the keyword reaches the search even with the default empty lambda.
 */
internal fun MNCSearchConditionData.createKeywordSuggestionItem(
    keyword: String,
    hintText: String? = null,
    searchCondition: MNCSearchConditionData.() -> Unit = {}
): MNCSuggestionItemData {
    return MNCSuggestionItemData.buildSuggestionItemData {
        this.type = MNCSuggestionType.Assist
        displayPrimaryText = keyword
        displaySecondaryText = hintText
        // searchCondition runs after copy(keyword), so it can override what that call sets.
        actionData = copy(
            keyword
        ).apply(searchCondition)
    }
}

/**
 * The action data is the seller itself rather than a search condition. The row shows the store
 * name and sets no hint.
 */
internal fun MNCSeller.createMerchantSuggestionItem() =
    MNCSuggestionItemData.buildSuggestionItemData {
        this.type = MNCSuggestionType.Merchant
        displayPrimaryText = this@createMerchantSuggestionItem.storeName
        this.actionData = this@createMerchantSuggestionItem
    }
