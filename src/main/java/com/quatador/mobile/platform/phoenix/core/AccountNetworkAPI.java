/*
 * Sends the account component's HTTP requests through one shared OkHttp client that has a
 * telemetry interceptor and a disk cache. Each request path first checks that the URL is HTTPS
 * with a host. Blocking calls go through execute, which turns missing connectivity, SSL and socket
 * failures and non-success statuses into HttpConnectionException codes with user-facing messages.
 * readBody then reads and closes the body. postFormAsync is the only asynchronous path; it reports
 * every outcome through a NetworkCallback instead of throwing.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountNetworkAPI {

    /**
     * Double-checked singleton: the volatile field plus the synchronized initInstance ensure only
     * one client is built, using the context of whichever call first gets there; later contexts
     * are ignored.
     */
    private volatile static AccountNetworkAPI instance;
    private volatile OkHttpClient httpClient;

    private AccountNetworkAPI(Context context) {
        this.httpClient = createOkHttpClient(context);
    }

    private static synchronized void initInstance(Context appContext) {
        if (instance == null) {
            instance = new AccountNetworkAPI(appContext);
        }
    }

    public static AccountNetworkAPI getInstance(Context context) {
        if (instance == null)
            initInstance(context);
        return instance;
    }

    static boolean isValidUrl(String url) {
        if(Util.isEmpty(url)) {
            return false;
        }
        if(!URLUtil.isHttpsUrl(url)) {
            return false;
        }
        return hasValidHost(url);
    }

    private static boolean hasValidHost(String url) {
        boolean isEmpty;
        try {
            URI uri = new URI(url);
            String hostName = uri.getHost();
            isEmpty = Util.isEmpty(hostName);
        } catch (URISyntaxException e) {
            return false;
        }

        return !isEmpty;
    }

    static boolean isAirplaneModeOn(Context context) {
        // The global airplane-mode key is read through Settings.System with a default of 0, so
        // only a stored value of 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Connecting counts as connected, so a request can still fail later with a socket
            // error instead of the no-connection error.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public OkHttpClient getOkHttpClient() {
        return httpClient;
    }

    private OkHttpClient createOkHttpClient(Context context) {
        List<Interceptor> interceptors = new ArrayList<>();
        TelemetryLogInterceptor telemetryLogInterceptor = TelemetryLogInterceptor.create(context, 0);
        interceptors.add(telemetryLogInterceptor);
        // The cache size comes from an integer resource and the cache lives in the app's cache
        // directory.
        long cacheSize = context.getResources().getInteger(R.integer.phoenix_okhttp_cache_size);
        Cache cache = new Cache(context.getCacheDir(), cacheSize);

        return YOkHttp.create(interceptors).newBuilder().cache(cache).build();
    }

    /**
     * Returns null when the response has no body. The body is always closed, even when reading it
     * fails with code 2200.
     */
    String readBody(Response response) throws HttpConnectionException {
        String result = null;
        ResponseBody body = response.body();

        try {
            if (body != null) {
                result = body.string();
            }
        } catch (IOException io) {
            throw new HttpConnectionException(2200, null);
        } finally {
            if (body != null) {
                body.close();
            }
        }

        return result;
    }

    /**
     * Checks connectivity before sending, so offline requests fail fast with 2303 when airplane
     * mode is on and 2300 otherwise. A successful or 400 response is returned still open, and the
     * caller must read or close it.
     */
    Response execute(Context context, Request request) throws HttpConnectionException {

        if (!AccountNetworkAPI.isNetworkConnected(context)) {
            if (AccountNetworkAPI.isAirplaneModeOn(context)) {
                throw new HttpConnectionException(2303,
                        context.getString(R.string.phoenix_login_airplane_mode));
            } else {
                throw new HttpConnectionException(2300,
                        context.getString(R.string.phoenix_no_internet_connection));
            }
        }

        Response response;
        try {
            response = httpClient.newCall(request).execute();
        } catch (SSLHandshakeException ssl) {
            throw new HttpConnectionException(2302,
                    context.getString(R.string.phoenix_error_check_date_time));
        } catch (SSLPeerUnverifiedException sslPeerException) {
            throw new HttpConnectionException(2301,
                    context.getString(R.string.phoenix_network_authentication_required));
        } catch (SocketTimeoutException | SocketException se) {
            throw new HttpConnectionException(2304,
                    context.getString(R.string.phoenix_no_internet_connection));
        } catch (IOException io) {
            throw new HttpConnectionException(2200,
                    context.getString(R.string.phoenix_login_transport_error));
        }

        if (!response.isSuccessful()) {
            int httpCode = response.code();
            // Every error status except 400 is closed here because it is about to throw. The 400
            // response stays open so the caller can read its body.
            if (httpCode != HttpURLConnection.HTTP_BAD_REQUEST) {
                response.close();
            }
            switch (httpCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // 400 responses are handed back to the caller
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // 401 and 403 carry the server's status message rather than a localized
                    // string.
                    throw new HttpConnectionException(httpCode, response.message());
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    throw new HttpConnectionException(httpCode,
                            context.getString(R.string.phoenix_no_internet_connection));
                // Any other non-success status, such as 404 or 500, is reported as transport error
                // 2200.
                default:
                    throw new HttpConnectionException(2200,
                            context.getString(R.string.phoenix_login_transport_error));
            }

        }
        return response;
    }

    /**
     * The given headers must be non-null because they are copied with newBuilder. A form
     * content-type header is added to them. A 400 response body is returned as a string just like
     * a success.
     */
    String getWithHeaders(Context context, String url, Headers headers) throws HttpConnectionException {
        if (!AccountNetworkAPI.isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }
        Headers header = headers.newBuilder()
                .add("content-type", "application/x-www-form-urlencoded")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .headers(header)
                .build();

        Response response = execute(context, request);
        return readBody(response);
    }

    /**
     * @param url     url to post data to.
     * @param headers headers for the request.
     * @param form    request body to be used for post request.
     */
    void postFormAsync(Context context, String url, Map<String, String> headers, String form, NetworkCallback callback) {
        // Fail if URL is invalid
        if(!AccountNetworkAPI.isValidUrl(url)) {
            callback.onError(OnGetTokenResponse.GENERAL_ERROR, null);
            return;
        }

        // Fail if there is no network connection
        if(!AccountNetworkAPI.isNetworkConnected(context)) {
            callback.onError(OnGetTokenResponse.NETWORK_ERROR, null);
            return;
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        // A null or empty header map leaves the request with no extra headers.
        if (!Util.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form))
                .build();

        // We specifically don't have to enqueue this to a different thread, the okhttp background
        // thread will handle that for us. The callback for onResponse is invoked on another thread
        // in the client's thread pool
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(OnGetTokenResponse.NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                ResponseBody responseBody = response.body();

                if(responseBody == null) {
                    callback.onError(OnGetTokenResponse.GENERAL_ERROR, null);
                    return;
                }

                String body;
                try {
                    body = responseBody.string();
                } catch (IOException e) {
                    callback.onError(OnGetTokenResponse.NETWORK_ERROR, null);
                    return;
                }

                // Only exactly 200 counts as success. For example, a 201 or 204 reaches onError
                // with code -40 and an exception carrying the body text.
                if(httpCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(-40, new HttpConnectionException(httpCode, "Non 200 response from server", body));
                }
            }
        });
    }

    /**
     * @param url           url to post data to.
     * @param headers       headers for the request.
     * @param jsonBody      request body to be used for post request.
     */
    String postJson(Context context, String url, @Nullable Map<String, String> headers,
            String jsonBody) throws HttpConnectionException{
        // A null header map is replaced with an empty one because Headers.of needs a map.
        if (!AccountNetworkAPI.isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }
        if(headers == null) {
            headers = new HashMap<>();
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonBody))
                .build();

        Response response = execute(context, request);
        // A 204 returns null without reading a body.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }

        String contentType = null;
        if (response.header("Content-Type") != null) {
            contentType = response.header("Content-Type").toLowerCase();
        }

        // Make sure server returned json
        if (Util.isEmpty(contentType) || contentType.indexOf("application/json") != 0) {
            response.close();
            throw new HttpConnectionException(2200,
                    context.getString(R.string.phoenix_login_transport_error));
        }

        return readBody(response);
    }

    /**
     * @param url       url to post data to.
     * @param headers   headers for the request
     * @param parts     the multipart body to add
     */
    String postMultipart(Context context, Uri url, @Nullable Map<String, String> headers, @NonNull List<MultipartPart> parts)
            throws HttpConnectionException {

        if(!AccountNetworkAPI.isValidUrl(url.toString())) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }

        // An empty or null part list is rejected with 2306 before any network work.
        if(Util.isEmpty(parts)) {
            throw new HttpConnectionException(2306, "Multipart body must have at least one part", null);
        }

        Headers requestHeaders = Util.isEmpty(headers) ? Headers.of(new HashMap<>()) : Headers.of(headers);
        Request request = new Request.Builder()
                .headers(requestHeaders)
                .url(url.toString())
                .post(buildMultipartBody(parts))
                .build();

        Response response = execute(context, request);
        return readBody(response);
    }

    @NonNull
    private static RequestBody buildMultipartBody(@NonNull List<MultipartPart> parts) {
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for(MultipartPart part : parts) {
            // A part with a file name is sent as a file with its RequestBody. Otherwise its value
            // is sent as a plain form field, and a part with neither is skipped.
            if(part.fileName != null) {
                builder.addFormDataPart(part.name, part.fileName, part.body);
            } else if(part.value != null) {
                builder.addFormDataPart(part.name, part.value);
            }
        }
        return builder.build();
    }

    interface NetworkCallback {
        void onSuccess(String body);

        void onError(int code, HttpConnectionException error);
    }

    /**
     * Each instance is either a plain field (name and value) or a file (name, file name and body),
     * depending on the constructor used.
     */
    static class MultipartPart {
        private String name;
        private String fileName;
        private String value;
        private RequestBody body;

        /**
         * Creates a multipart part with a value instead of a file
         */
        MultipartPart(@NonNull String name, @NonNull String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Creates a multipart part with a file
         */
        MultipartPart(@NonNull String name, @NonNull String fileName, @NonNull RequestBody body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }
    }
}
