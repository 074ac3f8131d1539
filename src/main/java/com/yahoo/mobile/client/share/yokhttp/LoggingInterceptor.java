/*
 * OkHttp interceptor that writes one debug line before the request goes down the chain and another
 * after its response returns, both under the tag given to create.
 */
package com.yahoo.mobile.client.share.yokhttp;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer under a tag.
 */
public class LoggingInterceptor implements Interceptor {
    private final String tag;

    private LoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public static LoggingInterceptor create(String tag) {
        return new LoggingInterceptor(tag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        // If proceed throws, the exception passes straight through and only the outgoing line is
        // logged.
        Response response = chain.proceed(request);
        // The URL printed is the one from the request as it reached this interceptor, not
        // response.request().
        Log.d(tag, "<-- " + response.code() + " " + request.url());
        return response;
    }
}
