package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData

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

internal fun MNCConditionData.createCustomSuggestionItem(
    primaryText: String,
    secondaryText: String? = null,
    type: MNCSuggestionType = MNCSuggestionType.Assist,
    searchCondition: MNCConditionData.() -> Unit = {}
): MNCSuggestionItemData {
    return MNCSuggestionItemData.buildSuggestionItemData {
        this.type = type
        displayPrimaryText = primaryText
        displaySecondaryText = secondaryText
        // searchCondition is applied to the result of clone(), not to this receiver, so each item
        // carries its own adjusted condition.
        actionData = clone().apply(searchCondition)
    }
}

internal fun MNCSearchConditionData.createKeywordSuggestionItem(
    primaryText: String,
    secondaryText: String? = null,
    searchCondition: MNCSearchConditionData.() -> Unit = {}
): MNCSuggestionItemData {
    return MNCSuggestionItemData.buildSuggestionItemData {
        this.type = MNCSuggestionType.Assist
        displayPrimaryText = primaryText
        displaySecondaryText = secondaryText
        // searchCondition runs after copy(primaryText), so it can override what that call sets.
        actionData = copy(
            primaryText
        ).apply(searchCondition)
    }
}

internal fun MNCSeller.createMerchantSuggestionItem() =
    MNCSuggestionItemData.buildSuggestionItemData {
        this.type = MNCSuggestionType.Merchant
        displayPrimaryText = this@createMerchantSuggestionItem.storeName
        // Merchant items carry the seller itself as action data, not a search condition.
        this.actionData = this@createMerchantSuggestionItem
    }
