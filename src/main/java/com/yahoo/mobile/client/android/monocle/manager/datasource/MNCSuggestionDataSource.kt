package com.yahoo.mobile.client.android.monocle.manager.datasource

import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData

/**
 * A source of search suggestions for the keyword being typed (null before any is typed).
 */
abstract class MNCSuggestionDataSource {
    abstract fun getSuggestionData(keyword: String?, conditionData: MNCConditionData): List<MNCSuggestionItemData>?
}

/** The SDK's own sources: history, popular keywords, assist. */
abstract class MNCDefaultSuggestionDataSource : MNCSuggestionDataSource()

/** A source the app adds through MonocleEnvironment.addCustomSuggestionDataSource. */
abstract class MNCCustomSuggestionDataSource : MNCSuggestionDataSource()
