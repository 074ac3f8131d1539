/*
 * Keeps one process-wide search history of History and Merchant items, loaded lazily from a JSON
 * string in preferences through Gson and written back after each add or remove. The in-memory list
 * holds the newest items first. typeCounts caches how many entries each type has and guides which
 * entry is evicted once the list reaches the configured maximum. Reads and changes go through
 * ensureHistoryLoaded first, and the public mutators and getSuggestionData are synchronized on the
 * object. Suggestions list every History item before every Merchant item.
 */
package com.yahoo.mobile.client.android.monocle.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCDefaultSuggestionDataSource
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

object MNCSearchHistorySuggestionDataManager : MNCDefaultSuggestionDataSource() {
    private val historySuggestions: MutableList<HistoryItem> = ArrayList()
    private val typeCounts: MutableMap<MNCSuggestionType, Int> = LinkedHashMap()

    /**
     * Set once history has been read from preferences; clearLocalCache resets it so the next
     * access reloads.
     */
    private var loaded = false

    private val maxHistorySize: Int
        get() = MonocleEnvironment.config.appProperty.searchHistoryMaxSize

    @JvmStatic
    fun getInstance(): MNCSearchHistorySuggestionDataManager = this

    private fun ensureHistoryLoaded() {
        if (!loaded) {
            val history = loadHistoryFromDisk()
            historySuggestions.clear()
            if (history.isNotEmpty()) {
                // Keeps only the last maxHistorySize stored entries, e.g. with a maximum of 10 and
                // 15 stored items, entries 5 to 14 remain.
                historySuggestions.addAll(history.takeLast(maxHistorySize))
            }
            loaded = true
            updateTypeCounts()
        }
    }

    private fun loadHistoryFromDisk(): List<HistoryItem> {
        // Any parse failure wipes the stored history and falls back to an empty list, and a null
        // result from Gson also gives an empty list.
        return try {
            val jstr = PreferenceUtils.searchHistoryList
            val type = object : TypeToken<ArrayList<HistoryItem>>() {}.type
            Gson().fromJson(jstr, type) ?: emptyList()
        } catch (e: Throwable) {
            PreferenceUtils.clearSearchHistory()
            emptyList()
        }
    }

    private fun saveHistory() {
        val json = Gson().toJson(ArrayList<HistoryItem>().also {
            it.addAll(historySuggestions)
        })
        PreferenceUtils.searchHistoryList = json
    }

    fun addSearchHistory(keyword: String) {
        addSearchHistory(keyword, MNCSuggestionType.History, null, null)
    }

    @Synchronized
    fun clearLocalCache() {
        historySuggestions.clear()
        loaded = false
    }

    @Synchronized
    fun clearSearchHistory() {
        ensureHistoryLoaded()
        historySuggestions.clear()
        PreferenceUtils.clearSearchHistory()
    }

    @Synchronized
    override fun getSuggestionData(keyword: String?, conditionData: MNCConditionData): List<MNCSuggestionItemData>? {
        // Reloads only when the in-memory list is empty, and ensureHistoryLoaded does nothing once
        // loaded is true.
        if (historySuggestions.isEmpty()) {
            ensureHistoryLoaded()
        }
        return groupByTypeOrder(historySuggestions).mapNotNull {
            val itemType = it.type ?: return@mapNotNull null
            val itemKeyword = it.keyword ?: return@mapNotNull null
            // Items saved without actionData get a clone of the current condition data that
            // carries the item's keyword.
            val actionData = it.actionData ?: conditionData.clone().apply { this.keyword = it.keyword }
            MNCSuggestionItemData.buildSuggestionItemData {
                this.type = itemType
                this.actionData = actionData
                displayPrimaryText = itemKeyword
            }
        }
    }

    fun haveSearchHistory(): Boolean {
        ensureHistoryLoaded()
        return historySuggestions.isNotEmpty()
    }

    fun isContainSearchHistory(keyword: String): Boolean = indexOfKeyword(keyword) != -1

    @Synchronized
    fun removeSearchHistory(keyword: String) {
        ensureHistoryLoaded()
        indexOfKeyword(keyword).also {
            if (it != -1) {
                historySuggestions.removeAt(it)
            }
        }
        saveHistory()
    }

    private fun indexOfKeyword(keyword: String): Int = historySuggestions.indexOfFirst { it.keyword == keyword }

    private fun oppositeType(type: MNCSuggestionType): MNCSuggestionType? {
        return when (type) {
            MNCSuggestionType.History -> MNCSuggestionType.Merchant
            MNCSuggestionType.Merchant -> MNCSuggestionType.History
            else -> null
        }
    }

    private fun lastIndexOfType(type: MNCSuggestionType): Int = historySuggestions.indexOfLast { it.type == type }

    /**
     * [keyword] History keyword that user inputed.
     * [actionData] Data stored with this search history item.
     * [classOf] The type of [actionData].
     */
    @Synchronized
    fun addSearchHistory(keyword: String, type: MNCSuggestionType, classOf: Class<*>?, actionData: Any?) {
        if (!MonocleEnvironment.config.isEnableSearchHistory) {
            return
        }

        if (keyword.isNotEmpty()) {
            ensureHistoryLoaded()
            // The trimmed keyword is what gets stored and matched, so " shoes " and "shoes" count
            // as the same entry.
            val finalKeyword = keyword.trim()
            if (finalKeyword.isBlank()) {
                return
            }

            putHistoryItem(finalKeyword, type, classOf, actionData)
            updateTypeCounts()
            saveHistory()
        }
    }

    private fun putHistoryItem(keyword: String, type: MNCSuggestionType, classOf: Class<*>?, actionData: Any?) {
        val matchIndex = indexOfKeyword(keyword)
        // An existing entry with the same keyword is removed so that the re-added item moves to
        // the front whatever its type; the size stays the same, so no eviction is needed.
        if (matchIndex >= 0) {
            // delete same keyword and then reorder type & keyword
            historySuggestions.removeAt(matchIndex)
        } else {
            if (historySuggestions.size >= maxHistorySize) {
                val count = typeCounts[type] ?: 0
                // Because new items go to index 0, the oldest of a type is its last index. If this
                // type already holds at least half the slots, its oldest entry is dropped;
                // otherwise the oldest entry of the opposite type is dropped. E.g. with a maximum
                // of 10 and 5 History items, adding a History item removes the oldest History
                // item; with 3 History items, it removes the oldest Merchant item.
                if (count == maxHistorySize || count >= maxHistorySize / 2) {
                    // remove oldest in same type
                    historySuggestions.removeAt(lastIndexOfType(type))
                } else {
                    // remove oldest in opposite type
                    val oppositeType = oppositeType(type)
                    if (oppositeType != null) {
                        historySuggestions.removeAt(lastIndexOfType(oppositeType))
                    }
                }
            }
        }

        val item = HistoryItem.Builder()
            .setType(type)
            .setKeyword(keyword)
            .setActionData(actionData, classOf)
            .build()

        historySuggestions.add(0, item)
    }

    private fun updateTypeCounts() {
        typeCounts.clear()
        historySuggestions.groupBy { it.type }.forEach { (type, list) ->
            if (type != null) {
                typeCounts[type] = list.size
            }
        }
    }

    private fun groupByTypeOrder(list: List<HistoryItem>): List<HistoryItem> {
        // groupBy keeps each type's items in list order, so newest-first order holds within each
        // group, and types other than History and Merchant are left out.
        val grouped = list.groupBy { it.type }
        val result = ArrayList<HistoryItem>()
        grouped[MNCSuggestionType.History]?.let {
            result.addAll(it)
        }
        grouped[MNCSuggestionType.Merchant]?.let {
            result.addAll(it)
        }
        return result
    }
}
