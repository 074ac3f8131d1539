/*
 * Holds one process-wide OkHttpClient, built with a telemetry interceptor and a disk cache, behind
 * a lazily created singleton. init must run before getInstance, which otherwise returns null.
 * executeRequest checks connectivity, runs the call synchronously and turns failures into
 * HttpConnectionException codes: 2 for no network, 3 for an SSL handshake failure, 4 for a socket
 * error or timeout and 1 for other I/O errors. A non-2xx status keeps its own code except for the
 * timeouts. executeJSONPost also requires a JSON content type, and response bodies are read into
 * strings and closed.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shadowfax network request handler and utility class.
 */
class ShadowfaxNetworkAPI {

    // Constants
    static final String CONTENT_TYPE_JSON = "application/json";
    static final String ELEM_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Media type of every POST body sent by executeJSONPost.
     */
    private static final String MEDIA_TYPE_JSON = CONTENT_TYPE_JSON + ";charset=utf-8";
    private static final String MEDIA_TYPE_SEPARATOR = ";";
    private static final String UTF8 = "charset=utf-8";

    /**
     * Assigned only inside createInstance while the class lock is held.
     */
    private static ShadowfaxNetworkAPI instance;

    /**
     * volatile, so a client replaced through setOkHttpClient is seen by calls on other threads.
     */
    private volatile OkHttpClient mOkHttpClient;

    private ShadowfaxNetworkAPI(Context context) {
        mOkHttpClient = createOkHttpClient(context);
    }

    /**
     * Checks again under the lock, so concurrent init calls still create only one instance.
     */
    private static synchronized void createInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ShadowfaxNetworkAPI(context);
        }
    }

    private OkHttpClient createOkHttpClient(Context context) {
        List<Interceptor> interceptors = new ArrayList<>();

        TelemetryLogInterceptor interceptor =
                TelemetryLogInterceptor.create(context, 0);
        interceptors.add(interceptor);

        // The size comes from an integer resource; OkHttp's Cache takes a maximum size in bytes.
        int networkCacheSize = context.getResources().getInteger(R.integer.shadowfax_okhttp_cache_size);
        Cache networkCache = new Cache(context.getCacheDir(), networkCacheSize);

        return YOkHttp.create(interceptors).newBuilder().cache(networkCache).build();
    }

    /**
     * Returns null until init has been called.
     */
    public static ShadowfaxNetworkAPI getInstance() {
        return instance;
    }

    /**
     * Reads the whole body into memory and always closes it, even when the read fails. A read
     * failure becomes code 1 with the I/O message.
     */
    private String getResponseBody(Response response) throws HttpConnectionException {
        String body;
        ResponseBody responseBody = response.body();
        try {
            body = responseBody.string();
        } catch (IOException e) {
            throw new HttpConnectionException(1, e.getMessage()); // Return generic error
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }

        return body;
    }

    static void init(@NonNull Context context) {
        if (instance == null) {
            createInstance(context);
        }
    }

    /**
     * A connection that is still being made counts as available, so a request can still fail later
     * with a socket error.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }
        return false;
    }

    /**
     * Unlike executeJSONPost, there is no content-type check here.
     */
    String executeGet(Context context, String endpoint, Headers headers) throws HttpConnectionException {
        Request request = new Request.Builder().url(endpoint).headers(headers).build();
        Response response = executeRequest(context, request);
        return getResponseBody(response);
    }

    String executeJSONPost(Context context, final String endpoint, @Nullable Map<String, String> putHeaders, String body) throws HttpConnectionException {
        // Create headers
        Headers.Builder headersBuilder = new Headers.Builder();

        // A null or empty map results in a request with no extra headers.
        if (!Util.isEmpty(putHeaders)) {

            // add all the headers to be put
            for (Map.Entry<String, String> header : putHeaders.entrySet()) {
                headersBuilder.add(header.getKey(), header.getValue());
            }
        }

        Headers headers = headersBuilder.build();

        // Create request body
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), body);

        // Send POST request
        Request request = new Request.Builder().url(endpoint).headers(headers).post(requestBody).build();
        Response response = executeRequest(context, request);

        // Validate response
        String contentType = response.header(ELEM_HEADER_CONTENT_TYPE);
        // The content type must start with application/json, ignoring case. Example:
        // "Application/JSON; charset=UTF-8" passes, while a missing header or "text/json" throws
        // code 1.
        if (Util.isEmpty(contentType) || !(contentType.toLowerCase().indexOf(CONTENT_TYPE_JSON) == 0)) {
            throw new HttpConnectionException(1,
                    context.getString(R.string.shadowfax_network_data_transport_error)); // Return generic error instead of invalid mime type
        }
        // Get response body
        return getResponseBody(response);
    }

    Response executeRequest(Context context, Request request) throws HttpConnectionException {
        // Check if there is an active network connection
        if (!isNetworkAvailable(context)) {
            // Checked before any call is made, so when offline the request fails at once with code
            // 2 and nothing is sent.
            throw new HttpConnectionException(2,
                    context.getString(R.string.shadowfax_no_internet_connection));
        }
        // Send request
        Response response;
        try {
            // Blocks until the response arrives, so callers run this on a worker thread.
            response = mOkHttpClient.newCall(request).execute();
        } catch (SSLHandshakeException e) {
            // If date/time are off of server, a SSLHandshakeException is thrown
            throw new HttpConnectionException(3,
                    context.getString(R.string.shadowfax_network_check_date_time));
        } catch (SocketTimeoutException | SocketException e) {
            // Socket timeout due to bad network connection
            throw new HttpConnectionException(4,
                    context.getString(R.string.shadowfax_network_request_timeout));
        } catch (IOException e) {
            throw new HttpConnectionException(1, e.getMessage()); // Return generic error
        }

        // Validate response code
        if (!response.isSuccessful()) {
            // Handle any response errors
            int code = response.code();
            // The body is read and closed first so it can travel with the exception thrown below.
            String body = getResponseBody(response);

            // 400, 403, 404, 405 and 415 keep their status code and carry the server body. 504 and
            // 408 both become code 4 with a timeout message. Any other failure keeps its code with
            // a generic message plus the body; for example, 500 gives code 500 and the transport
            // error text.
            switch(code) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // pass through, fall down.
                case HttpURLConnection.HTTP_NOT_FOUND:
                    // pass through, fall down.
                case HttpURLConnection.HTTP_BAD_METHOD:
                    // pass through, fall down.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // pass through, fall down.
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                    throw new HttpConnectionException(code, body, body);
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new HttpConnectionException(4,
                            context.getString(R.string.shadowfax_network_request_timeout_gateway_timeout),
                            1);
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    throw new HttpConnectionException(4,
                            context.getString(R.string.shadowfax_network_request_timeout_client_timeout),
                            1);
                default:
                    // Generic error - don't expose any error handling to client
                    throw new HttpConnectionException(code, context.getString(R.string.shadowfax_network_data_transport_error), body);
            }
        }
        // Returned with its body still open; getResponseBody reads it and closes it.
        return response;
    }

    /**
     * Replaces the shared client for every later request, for example with a mock client in tests.
     */
    @VisibleForTesting
    public void setOkHttpClient(OkHttpClient mockedOkHttpClient) {
        mOkHttpClient = mockedOkHttpClient;
    }
}
