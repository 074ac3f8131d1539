/*
 * Gathers search suggestions from four places and delivers one merged list to a listener on the
 * main thread: a single pluggable data source, search history, popular keywords and the assist
 * manager. fetchSuggestions cancels any earlier job and loads on a background dispatcher. With no
 * keyword it joins custom, history and popular items; with a keyword it splices custom items into
 * the assist results. The current data source and fetch job are shared state, and each new
 * registration or fetch replaces the previous one.
 */
package com.yahoo.mobile.client.android.monocle.manager

import android.os.AsyncTask
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCSuggestionDataSource
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MNCSearchSuggestionDataManager {
    /**
     * Failures inside a fetch are only printed, so the listener is not called for that request.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
    private val historyManager = MNCSearchHistorySuggestionDataManager
    private val popularKeywordsManager: MNCPopularKeywordsDataManager = MNCPopularKeywordsDataManager()
    private val assistManager: MNCSearchAssistSuggestionDataManager = MNCSearchAssistSuggestionDataManager()
    /**
     * Holds at most one source, so a later addDataSources call overwrites the earlier one.
     */
    private var dataSource: MNCSuggestionDataSource? = null
    /**
     * Keeps the latest fetch so that a new request or cancel() can stop it before its listener
     * fires.
     */
    private var fetchJob: Job? = null

    private val popularKeywordDelegate get() = MonocleEnvironment.config.searchPopularKeywordDelegate
    private val appProperty get() = MonocleEnvironment.config.appProperty

    fun addDataSources(source: MNCSuggestionDataSource) {
        this.dataSource = source
    }

    fun cancel() {
        fetchJob?.cancel()
    }

    fun fetchSuggestions(keyword: String?, conditionData: MNCConditionData, listener: OnDataReadyListener) {
        // Cancelling first stops a superseded request from delivering stale results once the
        // cancellation takes effect.
        fetchJob?.cancel()
        fetchJob = GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
            // Functional tests run the lookups on the AsyncTask thread pool; otherwise they run on
            // the IO dispatcher.
            val dispatchers =
                if (MNCConfigManager.isFunctionalTest()) AsyncTask.THREAD_POOL_EXECUTOR.asCoroutineDispatcher()
                else Dispatchers.IO

            val suggestionItems = withContext(dispatchers) {
                // Both null and an empty string take the keyword-less path.
                if (keyword.isNullOrEmpty()) {
                    loadSuggestionItemsWithoutKeyword(conditionData)
                } else {
                    loadSuggestionItems(keyword, conditionData)
                }
            }
            // Runs on the main thread because the coroutine was launched on Dispatchers.Main.
            listener.onDataReady(keyword, suggestionItems)
        }
    }

    fun removeDataSources(source: MNCSuggestionDataSource) {
        // Compares by equality, so a different source registered since then is left in place.
        if (this.dataSource == source) {
            this.dataSource = null
        }
    }

    @Deprecated(
        "If you're using Kotlin, access the object class directly",
        ReplaceWith("this")
    )
    @JvmStatic
    fun getInstance(): MNCSearchSuggestionDataManager {
        return this
    }

    internal fun getDataSourceSuggestions(keyword: String?, conditionData: MNCConditionData): List<MNCSuggestionItemData> {

        // Without a registered source, no custom items are added.
        val dataSource = dataSource ?: return emptyList()

        return dataSource.getSuggestionData(keyword, conditionData) ?: emptyList()
    }

    internal suspend fun loadSuggestionItemsWithoutKeyword(conditionData: MNCConditionData): List<MNCSuggestionItemData> {
        // The three lookups run concurrently. The result order is fixed, whatever order they
        // finish in: up to three custom items, then history, then popular keywords.
        return coroutineScope {
            val customDataDeferred = async { getDataSourceSuggestions(null, conditionData).take(3) }
            val historyDeferred = async { getHistorySuggestions(conditionData) }
            val popularKeywordsDeferred = async { getPopularKeywordSuggestions(conditionData) }
            val list = arrayListOf<MNCSuggestionItemData>()
            list.addAll(customDataDeferred.await())
            list.addAll(historyDeferred.await())
            list.addAll(popularKeywordsDeferred.await())

            list
        }
    }

    internal suspend fun loadSuggestionItems(keyword: String, conditionData: MNCConditionData): List<MNCSuggestionItemData> {
        return coroutineScope {
            val assistDeferred = async { getAssistSuggestions(keyword, conditionData) }
            val customDataDeferred = async { getDataSourceSuggestions(keyword, conditionData).take(3) }
            val list = arrayListOf<MNCSuggestionItemData>()
            val assistData = assistDeferred.await().toMutableList()
            // Custom items take the place of the section separator, or go first when there is none
            val lastIndex = max(0, assistData.indexOf(MNCSearchAssistSuggestionDataManager.SECTION_SEPARATOR))
            // remove drops only the first separator, which matches the index computed above.
            assistData.remove(MNCSearchAssistSuggestionDataManager.SECTION_SEPARATOR)
            list.addAll(assistData)
            list.addAll(
                    lastIndex,
                    customDataDeferred.await()
            )

            list
        }
    }

    internal fun getHistorySuggestions(conditionData: MNCConditionData): List<MNCSuggestionItemData> {
        return historyManager.getSuggestionData(null, conditionData) ?: emptyList()
    }

    private fun getAssistSuggestions(keyword: String, conditionData: MNCConditionData): List<MNCSuggestionItemData> {
        return assistManager.getSuggestionData(keyword, conditionData) ?: emptyList()
    }

    internal fun getPopularKeywordSuggestions(conditionData: MNCConditionData): List<MNCSuggestionItemData> {
        // Popular keywords need a configured delegate and search condition data, and are skipped
        // for seller searches unless the app property is Sas.
        popularKeywordDelegate ?: return emptyList()

        if (conditionData !is MNCSearchConditionData) return emptyList()

        if (conditionData.hasSeller && appProperty != MNCAppProperty.Sas) return emptyList()

        return popularKeywordsManager.getSuggestionData(null, conditionData) ?: emptyList()
    }

    /**
     * Receives the keyword that was requested along with its merged items, so callers can match
     * results to the request.
     */
    interface OnDataReadyListener {
        fun onDataReady(keyword: String?, suggestionItems: List<MNCSuggestionItemData>)
    }
}
