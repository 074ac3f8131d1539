/*
 * Supplies search-assist suggestions for a typed keyword by fetching a suggestion list from
 * MonocleApiClient and converting it with SearchAssistConverter. runBlocking makes the caller wait
 * until the request and the conversion finish. A search condition is copied with the new keyword
 * and converted into default items. Any other condition type gets a fresh search condition built
 * from the keyword and is converted into custom items.
 */
package com.yahoo.mobile.client.android.monocle.manager

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCDefaultSuggestionDataSource
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.converter.SearchAssistConverter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData

import kotlinx.coroutines.runBlocking

class MNCSearchAssistSuggestionDataManager : MNCDefaultSuggestionDataSource() {
    companion object {
        @JvmField
        val SECTION_SEPARATOR = MNCSuggestionItemData.buildSuggestionItemData {
            type = MNCSuggestionType.Custom
            displayPrimaryText = ""
            actionData = ""
        }
    }

    override fun getSuggestionData(keyword: String?, conditionData: MNCConditionData): List<MNCSuggestionItemData>? = runBlocking {
        // A null or empty keyword returns null without making any network call.
        if (keyword.isNullOrEmpty()) {
            return@runBlocking null
        }

        val appProperty = MonocleEnvironment.config.appProperty
        val converter = SearchAssistConverter(appProperty, SECTION_SEPARATOR)
        return@runBlocking if (conditionData is MNCSearchConditionData) {
            // The copy keeps the caller's other search conditions and replaces only the keyword,
            // while the original conditionData still goes to the converter.
            val conditionDataClone = conditionData.copy(_keyword = keyword)
            val searchSuggestion = MonocleApiClient.getSuggestionList(appProperty, conditionDataClone)
            converter.toDefaultSuggestionItems(keyword, conditionData, searchSuggestion)
        } else {
            val conditionDataClone = MNCSearchConditionData(keyword)
            val searchSuggestion = MonocleApiClient.getSuggestionList(appProperty, conditionDataClone)
            converter.toCustomSuggestionItems(keyword, conditionData, searchSuggestion)
        }
    }
}
