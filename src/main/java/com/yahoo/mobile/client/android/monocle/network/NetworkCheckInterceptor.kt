/*
 * Fails each request with an IOException while the device reports no network. Otherwise it sends
 * the request on with a User-Agent header, taken from the configured value or MonocleApiClient's
 * default.
 */
package com.yahoo.mobile.client.android.monocle.network

import android.content.Context
import com.yahoo.mobile.client.android.monocle.util.NetworkUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * No Network Connection Interceptor
 */
internal class NetworkCheckInterceptor(private val context: Context, private val userAgent: String?) : Interceptor {

    @kotlin.jvm.Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The exception carries no cause, so Call.execute's failure handler classifies it only by
        // its own connectivity check.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw IOException("No Network available!")
        }

        var builder: Request.Builder = chain.request().newBuilder()
                .header("User-Agent", userAgent
                        ?: MonocleApiClient.defaultUserAgent())

        // this is just to create User-Agent header
        return chain.proceed(builder.build())
    }
}
