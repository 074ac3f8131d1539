/*
 * Builds an OkHttpClient with 30-second connect, read and write timeouts. The given interceptors
 * are added as application interceptors in list order.
 */
package com.yahoo.mobile.client.share.yokhttp;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * OkHttp clients of the libraries, with the given interceptors in order.
 */
public class YOkHttp {
    private static final long TIMEOUT_SECONDS = 30;

    public static OkHttpClient create(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // A null list gives a client with no interceptors added.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                // Interceptors run in the order they are added, so the first in the list sees the
                // request first and the response last.
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }
}
