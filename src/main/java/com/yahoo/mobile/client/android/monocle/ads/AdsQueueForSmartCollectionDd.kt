/*
 * Splits the search result's matched theme sets into groups of themesPerDD and enqueues one
 * "smart_collection_dd" holder per group. Theme sets whose key is already allocated are dropped
 * first. Nothing is enqueued when none remain or while browsing a category, cluster, store or
 * seller. Groups are filled from the highest productCount down, and polling a group marks all of
 * its theme keys as allocated.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.fragment.utils.MNCSmartCollectionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollection
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class AdsQueueForSmartCollectionDd(
    session: Session,
    conditionData: MNCSearchConditionData,
    searchResult: MNCSearchResult,
    private val themesPerDD: Int = 4
) : DistinctAdsQueue(session) {

    init {
        // run gives the early exit a label; an init block cannot return.
        run allocation@{
        // A null result from getMatchedThemeSets counts as no theme sets.
        val excludeThemeSets = MNCSmartCollectionDataManager.getMatchedThemeSets(searchResult)
            ?.filter {
                !hasAllocated(it.themeKey)
            }
            ?: listOf()

        // check SC has content to show.
        if (excludeThemeSets.isEmpty() ||
            conditionData.isInCategoryOrCluster || conditionData.isInStoreOrSeller) {
            return@allocation
        }

        val sorted = excludeThemeSets.sortedByDescending {
            it.productCount
        }
        // This is ceiling division: 10 sets at 4 per group give 2 + 1 = 3 groups, sized 4, 4 and
        // 2.
        val validDrawCount = sorted.size / themesPerDD + if (sorted.size % themesPerDD == 0) 0 else 1
        for (i in 0 until validDrawCount) {
            val fromIndex = i * themesPerDD
            // endIndex is clamped so the last group may be shorter. subList returns a view over
            // sorted, not a copy.
            val endIndex = minOf(fromIndex + themesPerDD, sorted.size)
            plusAssign(
                MNCProduct.Builder()
                    .setId("smart_collection_dd")
                    .setSmartCollection(
                        MNCSmartCollection(
                            sorted.subList(fromIndex, endIndex)
                        )
                    )
                    .build()
            )
        }
        }
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        val smartCollection = adsHolder.smartCollection
        if (smartCollection != null) {
            for (themeSet in smartCollection.themeSets) {
                excludeIds.add(themeSet.themeKey)
            }
        }
    }
}
