/*
 * Wraps one shared OkHttp client that sends GET, form POST, JSON POST and DELETE requests and
 * returns response bodies as strings. getInstance builds the single instance on first use.
 * initClient gives the client a telemetry interceptor, a disk cache in the app cache directory
 * and, when a resource flag is set, certificate pins. The synchronous methods build a Request and
 * pass it to executeRequest, which checks connectivity and turns transport errors and non-2xx
 * codes into NetworkException; readBody then drains and closes the body. The asynchronous methods
 * check connectivity, enqueue the call and report through AsyncCallback, and count only status 200
 * as success.
 */
package com.quatador.mobile.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Network {

    /**
     * Set once by initClient from the constructor and shared by every request; volatile so other
     * threads see the fully built client.
     */
    private volatile OkHttpClient client;
    /**
     * Checked twice in getInstance; volatile so a thread that skips the lock still sees a fully
     * constructed Network.
     */
    private static volatile Network instance;
    /**
     * Filled from the hostnames resource only when pinning is enabled, so it stays null otherwise.
     */
    private static String[] hostnames;

    public static final String ACCEPT = "Accept";

    /**
     * Package-private, so code outside the package goes through getInstance and shares one client
     * and one cache.
     */
    Network(@NonNull Context serviceContext) {
        initClient(serviceContext);
    }

    /**
     * A null map becomes an empty header set, so every request builder below can pass
     * requestHeaders as given.
     */
    private static Headers buildHeaders(Map<String, String> headers) {
        return Headers.of(headers == null ? new HashMap<String, String>() : headers);
    }

    /**
     * Listener for async call
     */
    public interface AsyncCallback {

        /**
         * Callback on success
         *
         * @param result result of the response
         */
        void onSuccess(String result);

        /**
         * Callback on failure
         *
         * @param errorCode   error code to identify failure cause
         * @param networkException exception to hold more detailed info
         */
        void onFailure(int errorCode, NetworkException networkException);
    }

    /**
     * Percent-encodes each key and value through Uri.Builder and joins the pairs with & in map
     * iteration order; for example {q: "a b", t: "1&2"} gives q=a%20b&t=1%262. An empty map yields
     * no query, so the null result is mapped to "".
     */
    @NonNull
    public static String getFormUrlEncodedRequestBody(Context context, @NonNull Map<String, String> params) {
        Uri.Builder uriBuilder = new Uri.Builder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            uriBuilder.appendQueryParameter(pair.getKey(), pair.getValue());
        }
        String encodedQuery = uriBuilder.build().getEncodedQuery();
        return encodedQuery == null ? "" : encodedQuery;
    }

    /**
     * The first call builds the instance under the class lock using that call's context. Later
     * calls return it without locking and ignore their own context.
     */
    public static Network getInstance(Context context) {
        if (instance == null) {
            synchronized (Network.class) {
                if (instance == null) {
                    instance = new Network(context);
                }
            }
        }
        return instance;
    }

    /**
     * A network that is still connecting counts as available, so a request can still fail at
     * connect time. A missing ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public boolean checkCertificates(String hostname) {
        String urlString = "https://" + hostname;
        Request request = new Request.Builder()
                .url(urlString)
                .build();

        try {
            client.newCall(request).execute();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Execute a get request synchronously
     *
     * @param context        context object
     * @param url            request url
     * @param requestHeaders request headers
     * @throws NetworkException
     */
    public String executeGetSync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders) throws NetworkException {
        // The builder defaults to GET. Non-2xx codes have already thrown inside executeRequest, so
        // readBody only ever sees successful responses.
        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .build();
        Response response = executeRequest(context, request);
        return readBody(response);
    }

    /**
     * Execute form post request asynchronously
     *
     * @param context        context object
     * @param url            request url
     * @param requestHeaders request headers
     * @param requestBody    pre-formed url encoded form body
     * @param callback       callback to return async thread
     */
    public void executeFormPostAsync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders, String requestBody, AsyncCallback callback) {
        // With no network, the callback fires at once on the calling thread with a null exception,
        // before any request is built.
        if (!isNetworkAvailable(context)) {
            callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR, null);
            return;
        }

        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), requestBody))
                .build();

        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher thread, so both paths below reach
        // AsyncCallback off the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException ex) {
                // The listener gets ERROR_CODE_NETWORK_ERROR with a null exception, so it carries
                // no IOException detail.
                callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int statusCode = response.code();
                ResponseBody responseBody = response.body();
                // A missing body is reported as a network error, with the HTTP status kept in the
                // exception.
                if (responseBody == null) {
                    callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR,
                            new NetworkException(statusCode, context.getString(R.string.empty_response_body), context.getString(R.string.empty_response_body)));
                    return;
                }
                String body = responseBody.string();
                // Only exactly 200 succeeds here. A 201 or 204 goes to onFailure with
                // ERROR_CODE_NON_HTTP_OK_RESPONSE and the body, whereas the sync path accepts any
                // 2xx.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(NetworkException.ERROR_CODE_NON_HTTP_OK_RESPONSE, new NetworkException(statusCode, context.getString(R.string.non_200_response), body));
                }
            }

        });
    }

    /**
     * Execute form post request synchronously
     *
     * @param context        context object
     * @param url            request url
     * @param requestHeaders request headers
     * @param requestParams  receives raw parameters which will be encoded to sequence of parameter_name=parameter_value delimited by &
     * @throws NetworkException
     */
    public String executeFormPostSync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders, @NonNull Map<String, String> requestParams) throws NetworkException {
        // Encodes the raw params here, while executeFormPostAsync expects an already encoded body;
        // for example {a: "x"} becomes a=x.
        String requestBody = getFormUrlEncodedRequestBody(context, requestParams);
        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), requestBody))
                .build();
        Response response = executeRequest(context, request);
        return readBody(response);
    }

    /**
     * Execute json post request synchronously
     *
     * @param context        context object
     * @param url            request url
     * @param requestHeaders request headers
     * @param body           json body in string format
     * @throws NetworkException
     */
    public String executeJsonPostSync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders, String body) throws NetworkException {
        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body))
                .build();

        Response response = executeRequest(context, request);
        //Note: this is validating on response content type rather then requestHeaders
        String contentType = response.header("Content-Type");
        // Passes only when the lowercased response Content-Type starts with application/json.
        // "Application/JSON; charset=utf-8" passes, while "text/json" or a missing header throws
        // with code 0.
        if (Util.isEmpty(contentType) || contentType.toLowerCase().indexOf("application/json") != 0) {
            throw new NetworkException(0, context.getString(R.string.network_io_error), context.getString(R.string.network_io_error));
        }
        return readBody(response);
    }

    /**
     * Execute get async request
     *
     * @param context        context object
     * @param url            url end point
     * @param requestHeaders request headers
     * @param callback       AsyncCallback consumes the result
     */
    public void executeGetAsync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders, @NonNull AsyncCallback callback) {
        // Same early offline exit as executeFormPostAsync.
        if (!isNetworkAvailable(context)) {
            callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR, null);
            return;
        }

        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .get()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int statusCode = response.code();
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    callback.onFailure(NetworkException.ERROR_CODE_NETWORK_ERROR,
                            new NetworkException(statusCode, context.getString(R.string.empty_response_body), context.getString(R.string.empty_response_body)));
                    return;
                }
                String body = responseBody.string();
                // As in executeFormPostAsync, only 200 counts as success; every other status goes
                // to onFailure with the body.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(NetworkException.ERROR_CODE_NON_HTTP_OK_RESPONSE, new NetworkException(statusCode, context.getString(R.string.non_200_response), body));
                }
            }
        });
    }

    /**
     * Execute delete request synchronously
     *
     * @param context        context object
     * @param url            request url
     * @param requestHeaders request headers
     * @throws NetworkException
     */
    public String executeDeleteSync(@NonNull Context context, @NonNull Uri url, Map<String, String> requestHeaders) throws NetworkException {
        // delete() with no argument sends an empty request body.
        Request request = new Request.Builder()
                .url(url.toString())
                .headers(buildHeaders(requestHeaders))
                .delete()
                .build();
        Response response = executeRequest(context, request);
        return readBody(response);
    }

    private void initClient(Context globalContext) {
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        // YOkHttp.create takes the interceptor list and builds the base client that the lines
        // below extend.
        interceptors.add(TelemetryLogInterceptor.create(globalContext, 0));
        // Setup cache
        long cacheSize = (long) globalContext.getResources().getInteger(R.integer.okhttp_cache_size);
        // The cache size comes from an integer resource and is read as bytes.
        Cache cache = new Cache(globalContext.getCacheDir(), cacheSize);
        // newBuilder keeps the base client's interceptors and settings and only adds the cache.
        OkHttpClient httpClient = YOkHttp.create(interceptors)
                .newBuilder()
                .cache(cache)
                .build();

        // Certificate pinning
        if (globalContext.getResources().getBoolean(R.bool.enable_ssl_pinning)) {
            // Every host in the hostnames array is pinned to the whole certificates array, so any
            // listed pin matches any listed host. Hosts that are not listed are not pinned.
            CertificatePinner.Builder builder = new CertificatePinner.Builder();
            hostnames = globalContext.getResources().getStringArray(R.array.hostnames);
            String[] certificates = globalContext.getResources().getStringArray(R.array.certificates);
            for (String hostname : hostnames) {
                builder = builder.add(hostname, certificates);
            }
            CertificatePinner pinner = builder.build();
            // Rebuilding from httpClient keeps the cache and interceptors set above.
            httpClient = httpClient.newBuilder().certificatePinner(pinner).build();
        }

        // Assigned only after the final build, so client never holds a half-configured instance.
        client = httpClient;
    }

    /**
     * Read the response body into a String and close it
     *
     * @param response response to read
     */
    private String readBody(Response response) throws NetworkException {
        // The finally block closes the body even when string() throws. A read IOException becomes
        // a NetworkException with code 0, using the exception message as both the message and the
        // body.
        ResponseBody responseBody = response.body();
        try {
            return responseBody.string();
        } catch (IOException ex) {
            throw new NetworkException(0, ex.getMessage(), ex.getMessage());
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * Execute given request and return the response
     *
     * @param context context for i18n, netutil
     * @param request request object
     */
    Response executeRequest(Context context, Request request) throws NetworkException {
        Response response;
        // Checked before any call, so an offline device gets the no-connection message with code 0
        // instead of a transport error.
        if (!isNetworkAvailable(context)) {
            throw new NetworkException(0, context.getString(R.string.no_internet_connection), context.getString(R.string.no_internet_connection));
        }

        try {
            response = client.newCall(request).execute();
        } catch (SSLHandshakeException ex) {
            throw new NetworkException(0, context.getString(R.string.network_check_date_time), context.getString(R.string.network_check_date_time));
        } catch (SocketTimeoutException | SocketException ex) {
            throw new NetworkException(0, context.getString(R.string.network_request_timeout), context.getString(R.string.network_request_timeout));
        } catch (IOException ex) {
            throw new NetworkException(0, ex.getMessage(), ex.getMessage());
        }

        // isSuccessful covers 200–299. Any other code throws after readBody has drained and closed
        // the body, and the body is attached to the exception; for example, 504 gets the timeout
        // message and 500 the general I/O message.
        if (!response.isSuccessful()) {
            int statusCode = response.code();
            switch (statusCode) {
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new NetworkException(statusCode, context.getString(R.string.network_request_timeout), readBody(response));
                default:
                    throw new NetworkException(statusCode, context.getString(R.string.network_io_error), readBody(response));
            }
        }
        // The caller owns the returned response and must read or close its body, which readBody
        // does.
        return response;
    }

}
