/*
 * Derives flags from the search condition data to decide which empty view the search results page
 * shows. Each with/without pair is computed once at construction. The combined flags are built
 * from those pairs and lead to shouldDisplayEmptyMsgBox.
 */
package com.yahoo.mobile.client.android.monocle.view.utils

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterChangedExceptSortType

/**
 * A helper class for show right empty view on SRP
 */

class MNCSrpEmptyViewHelper(conditionData: MNCSearchConditionData) {

    val withKeyword = conditionData.hasKeyword
    val withoutKeyword = withKeyword.not()
    val withCategory = conditionData.isInCategoryOrCluster
    val withoutCategory = withCategory.not()
    val withFilters = conditionData.isFilterChangedExceptSortType
    val withoutFilters = withFilters.not()
    val withCampaign = conditionData.campaign != null
    val withoutCampaign = withCampaign.not()
    val withNddGroupId = conditionData.nddGroupId != null
    val withoutNddGroupId = withNddGroupId.not()
    /**
     * withoutBarCode and isEmptyQuery, isNoContent and shouldDisplayEmptyMsgBox read withBarCode
     * only at construction, so a later assignment changes none of them.
     */
    var withBarCode = conditionData.barCode != null
    val withoutBarCode = withBarCode.not()
    val withSeller = conditionData.hasSeller
    val withoutSeller = withSeller.not()

    /**
     * The flags are not exclusive: a seller, category and keyword search sets searchInBooth,
     * searchInBoothCategory and searchInCategory all at once.
     */
    val searchInBooth = withSeller && withKeyword
    val searchInBoothCategory = withSeller && withCategory && withKeyword
    val searchInCategory = withCategory && withKeyword
    /**
     * True only for a seller with no keyword, no category and no filters.
     */
    val inBoothHomePage = withSeller && withoutKeyword && withoutCategory && withoutFilters
    val inCategory = withCategory && withoutKeyword
    val inBoothCategory = withCategory && withSeller && withoutKeyword
    /**
     * A category may still be set here; only keyword and filters must be absent.
     */
    val inCampaignHomePage = withCampaign && withoutKeyword && withoutFilters

    // An empty Query
    val isEmptyQuery = withoutKeyword && withoutCampaign && withoutNddGroupId && withoutBarCode && withoutCategory &&
        withoutSeller && withoutFilters

    // Api returns nothing without any filters
    val isNoContent = withoutSeller && withoutCategory && withoutFilters &&
        (withKeyword || withCampaign || withNddGroupId || withBarCode)

    /**
     * For example, a keyword-only search with no seller, category or filters counts as
     * isNoContent, so the box stays hidden even when uiSpec allows it.
     */
    val shouldDisplayEmptyMsgBox =
        conditionData.uiSpec.isShowEmptyViewMsgBox() && withoutFilters && !inBoothHomePage &&
            !inCampaignHomePage && !isNoContent
}
