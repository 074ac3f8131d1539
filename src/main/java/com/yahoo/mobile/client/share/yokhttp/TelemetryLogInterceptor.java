/*
 * OkHttp interceptor that times each call through the rest of the chain. It logs one debug line
 * under TelemetryLog, e.g. "GET example.com/a/b 200 153ms".
 */
package com.yahoo.mobile.client.share.yokhttp;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the timing of each network call: method, host and path, status and duration.
 */
public class TelemetryLogInterceptor implements Interceptor {
    private static final String TAG = "TelemetryLog";

    /**
     * The context and flags are not used, and each call returns a new interceptor.
     */
    public static TelemetryLogInterceptor create(Context context, int flags) {
        return new TelemetryLogInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // elapsedRealtime is monotonic, so changes to the wall clock do not skew the duration.
        long start = SystemClock.elapsedRealtime();
        Response response = chain.proceed(request);
        // Only host and encoded path are logged, so the query string is left out. A call whose
        // proceed throws logs nothing.
        Log.d(TAG, request.method() + " " + request.url().host() + request.url().encodedPath() + " "
                + response.code() + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        return response;
    }
}
