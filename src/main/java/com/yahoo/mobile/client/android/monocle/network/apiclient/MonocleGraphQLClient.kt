/*
 * Requests smart collection themes from the GraphQL service and passes the result to an optional
 * listener. The call object is created first, then a callback that relays failure or success
 * unchanged, and the execute extension sends it and returns its UUID.
 */
package com.yahoo.mobile.client.android.monocle.network.apiclient

import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeResult
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.GraphQLService
import java.util.UUID

internal class MonocleGraphQLClient(private val graphQLService: GraphQLService) {
    fun getSmartCollectionThemes(listener: ResponseListener<MNCSmartCollectionThemeResult>?): UUID {
        val request = graphQLService.getSmartCollectionThemes()
        val callback: IMNCApiCallback<MNCSmartCollectionThemeResult> = object : IMNCApiCallback<MNCSmartCollectionThemeResult> {
            override fun onFailure(statusCode: Int, errorMsg: String) {
                listener?.onFailure(statusCode, errorMsg)
            }

            override fun onSuccess(response: MNCSmartCollectionThemeResult) {
                // No conversion step: the service already yields MNCSmartCollectionThemeResult, so
                // it is handed over as is.
                listener?.onSuccess(response)
            }
        }
        return request.execute(callback)
    }
}
