/*
 * Sends JSON requests over HTTPS and parses each successful reply as a JSONObject. A shared
 * instance from getInstance carries an optional override URL. The static pinning flag decides in
 * configureSsl whether TrustKit's pinned socket factory replaces the default one. post and get
 * follow the same path: open the connection, apply SSL and the headers from buildHeaders, send,
 * then treat any status other than 200 as a failure. Both outcomes log telemetry, and a failure
 * also throws NetworkException.
 */
package com.quatador.mobile.privacy;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.datatheorem.android.trustkit.TrustKit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the logic for making the HTTPS calls to the privacy servers.
 */
class NetworkManager {
    static NetworkManager instance;

    /**
     * Read by configureSsl on every request, so a change applies to connections opened after it.
     */
    static boolean sslPinningEnabled;

    /**
     * When set, every request connects to this URL instead of the given uri; telemetry still
     * records the uri string that was passed in.
     */
    @VisibleForTesting
    URL overrideUrl;

    @VisibleForTesting
    NetworkManager() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    synchronized static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    static JSONObject postJson(String uri, Map<String, String> headers, JSONObject jsonObject) throws IOException, NetworkException, JSONException {
        return getInstance().post(uri, headers, jsonObject);
    }

    JSONObject post(String uri, Map<String, String> headers, JSONObject jsonObject) throws IOException, NetworkException, JSONException {
        HttpsURLConnection connection = null;
        BufferedWriter writer = null;
        long startTime = System.currentTimeMillis();
        try {
            URL url = overrideUrl == null ? new URL(uri) : overrideUrl;
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            // Zero asks for the default chunk size; the body is streamed in chunks, so no content
            // length has to be worked out first.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");

            // Applied before the connection is made, so a pinned factory is the one used for its
            // socket.
            connection = configureSsl(connection, url);

            // Headers must be set before getOutputStream connects; setting them afterwards throws
            // IllegalStateException.
            for (Map.Entry<String, String> entry : buildHeaders(headers).entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            // A null body still opens and closes the output stream, which sends an empty POST.
            if (jsonObject != null) {
                writer.write(jsonObject.toString());
            }
            // Closed, not only flushed, before the response is read: the body then ends, and the
            // close in finally finds nothing left to flush into a stream the response closed.
            writer.close();

            // Only 200 counts as success; a 201 or 204, for example, takes the failure path and
            // throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // getErrorStream can return null, and then readStream gives an empty message.
                String errMsg = readStream(connection.getErrorStream());
                PrivacyLog.newEventBuilder().setUri(uri)
                        .setDuration(System.currentTimeMillis() - startTime)
                        .setResponseCode(connection.getResponseCode())
                        .setResponse(errMsg).sendTelemetry(PrivacyLog.NETWORK_FAILURE);
                throw NetworkException.from(errMsg, connection.getResponseCode());
            }

            String response = readStream(connection.getInputStream());
            // A reply that is not a JSON object throws JSONException before any success telemetry
            // is sent.
            JSONObject jsonResponse = new JSONObject(response);
            PrivacyLog.newEventBuilder().setUri(uri)
                    .setDuration(System.currentTimeMillis() - startTime)
                    .setResponseCode(connection.getResponseCode())
                    .setResponse(response)
                    .sendTelemetry(PrivacyLog.NETWORK_SUCCESS);
            return jsonResponse;
        } finally {
            if (writer != null) {
                writer.close();
            }
            // Disconnecting in finally releases the connection whether the request returned or
            // threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @VisibleForTesting
    HttpsURLConnection configureSsl(HttpsURLConnection connection, URL url) {
        // When pinning is off, the connection keeps the platform's default socket factory.
        if (sslPinningEnabled) {
            PrivacyLogger.d("Privacy-network", "SSL pinning is enabled");
            // Get a Socket Factory for the given domain from TrustKit. It contains the pin-set for the domain of the URL.
            SSLSocketFactory sslSocketFactory =
                    TrustKit.getInstance().getSSLSocketFactory(url.getHost());
            connection.setSSLSocketFactory(sslSocketFactory);
        } else {
            PrivacyLogger.d("Privacy-network", "SSL pinning is disabled");
        }
        return connection;
    }

    JSONObject get(String uri, Map<String, String> headers) throws IOException, NetworkException, JSONException {
        HttpsURLConnection connection = null;
        long startTime = System.currentTimeMillis();
        try {
            URL url = overrideUrl == null ? new URL(uri) : overrideUrl;
            connection = (HttpsURLConnection) url.openConnection();

            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("GET");

            connection = configureSsl(connection, url);

            for (Map.Entry<String, String> entry : buildHeaders(headers).entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // getResponseCode sends the GET at this point, since nothing earlier connects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String errMsg = readStream(connection.getErrorStream());
                PrivacyLog.newEventBuilder().setUri(uri)
                        .setDuration(System.currentTimeMillis() - startTime)
                        .setResponseCode(connection.getResponseCode())
                        .setResponse(errMsg).sendTelemetry(PrivacyLog.NETWORK_FAILURE);
                throw NetworkException.from(errMsg, connection.getResponseCode());
            }

            String response = readStream(connection.getInputStream());
            JSONObject jsonResponse = new JSONObject(response);
            PrivacyLog.newEventBuilder().setUri(uri)
                    .setDuration(System.currentTimeMillis() - startTime)
                    .setResponseCode(connection.getResponseCode())
                    .setResponse(response)
                    .sendTelemetry(PrivacyLog.NETWORK_SUCCESS);
            return jsonResponse;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    Map<String, String> buildHeaders(Map<String, String> headers) {
        Map<String, String> resultingHeaders;
        // With no caller headers, the result is a one-entry map that holds only Content-Type.
        if (headers == null) {
            resultingHeaders = Collections.singletonMap("Content-Type", "application/json");
        } else {
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.putAll(headers);
            // Put after the copy, so a caller's "Content-Type" entry with this exact key is
            // replaced; for example {Authorization=x} becomes {Authorization=x,
            // Content-Type=application/json}.
            headerMap.put("Content-Type", "application/json");

            // return unmodifiable map to prevent accidental modification
            resultingHeaders = Collections.unmodifiableMap(headerMap);
        }

        return resultingHeaders;
    }

    @NonNull
    String readStream(InputStream inputStream) throws IOException {
        String line;
        BufferedReader br = null;
        StringBuilder result = new StringBuilder();
        // A missing stream gives an empty string rather than an exception.
        if (inputStream == null) {
            return "";
        }

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));

            // readLine strips line terminators and the lines are appended with no separator, so a
            // body of "{\n}" comes back as "{}".
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }

        return result.toString();
    }

    /**
     * Keeps the HTTP status next to the formatted message; getResponseCode reads it back.
     */
    static class NetworkException extends Exception {
        private int mResponseCode;

        NetworkException(String message, int responseCode) {
            super(message);
            this.mResponseCode = responseCode;
        }

        /**
         * Builds the message from the code and the body; for example, 401 with "denied" gives
         * "Network error, code: 401, message:denied".
         */
        static NetworkException from(String errMsg, int responseCode) throws IOException {
            return new NetworkException(String.format(Locale.US, "Network error, code: %d, message:%s", responseCode, errMsg), responseCode);
        }

        int getResponseCode() {
            return mResponseCode;
        }
    }
}
