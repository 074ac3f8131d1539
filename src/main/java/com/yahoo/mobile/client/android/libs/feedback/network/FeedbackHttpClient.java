/*
 * Wraps one OkHttp client, built with a logging interceptor, and sends requests through it either
 * asynchronously with a callback or blocking on the calling thread.
 */
package com.yahoo.mobile.client.android.libs.feedback.network;

import com.yahoo.mobile.client.share.yokhttp.LoggingInterceptor;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackHttpClient {

    /**
     * One client per instance; FeedbackSender keeps a single static instance for all sends.
     */
    private OkHttpClient client;

    public FeedbackHttpClient() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(LoggingInterceptor.create("YAPPSTORE_INTERCEPTOR_TAG"));

        client = YOkHttp.create(interceptors);
    }

    public static Request createRequestWithUrl(HttpUrl url) {
        return new Request.Builder().url(url).build();
    }

    public void enqueueRequest(Request request, Callback callback) {
        // newBuilder().build() yields an equivalent request before it goes to the client.
        Request.Builder builder = request.newBuilder();
        client.newCall(builder.build()).enqueue(callback);
    }

    public Response sendRequest(Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        // Blocks until the response arrives; the caller owns the returned Response and must close
        // it.
        return client.newCall(builder.build()).execute();
    }
}
