package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.exception.ResponseFailureException
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import java.util.UUID

internal typealias MNCException = ResponseFailureException

/**
 * Callbacks of the search page's advanced backfill (cross-property products and merchants).
 * MonocleApiClient.getAdvancedBackfill answers once, with the results keyed by the property name
 * or "merchant_backfill"; onSuccess and onFailure hand them on part by part and then report that
 * loading has finished.
 */
internal interface OnAdvancedBackfillLoaded : ResponseListener<Map<String, @JvmSuppressWildcards Any?>> {

    fun onFailure(exception: MNCException)

    fun onCrossPropertyBackfillLoaded(pair: List<Pair<MNCAppProperty, MNCSearchResult?>>)

    fun onMerchantBackfillLoaded(searchResult: MNCSearchResult?)

    fun onBackFillRemoved(removedTaskId: UUID, remainingTaskIdList: List<UUID>)

    fun onAllLoadFinished()

    override fun onSuccess(result: Map<String, @JvmSuppressWildcards Any?>) {
        val crossPropertyResults = result.filterKeys { it != MERCHANT_BACKFILL }
            .mapNotNull { (name, value) ->
                MNCAppProperty.values().firstOrNull { it.name == name }?.let { it to value as? MNCSearchResult }
            }
        onCrossPropertyBackfillLoaded(crossPropertyResults)
        onMerchantBackfillLoaded(result[MERCHANT_BACKFILL] as? MNCSearchResult)
        onAllLoadFinished()
    }

    override fun onFailure(statusCode: Int, msg: String?) {
        onFailure(MNCException(statusCode, msg))
        onAllLoadFinished()
    }

    companion object {
        const val MERCHANT_BACKFILL = "merchant_backfill"
    }
}
