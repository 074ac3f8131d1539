/*
 * Each transport object performs a single fetch. run() makes the request and stores the outcome in
 * fields, which the getters then return, so the getters mean nothing before run(). Exceptions
 * never escape run(); they become a ConfigManagerError of category IO or NOT_VALID_JSON. The
 * cookie store is static and shared by every instance.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.os.SystemClock;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.android.yconfig.internal.transport.cookie.BCookie;
import com.yahoo.android.yconfig.internal.transport.cookie.CookieJar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the config from the traffic splitter: POSTs the {@link ParameterProvider}'s JSON with the
 * cookies set through {@link #setCookies}; 200 brings the payload (with its ETag and request id),
 * 304 means the cached one is still current. A B cookie the server sets is kept in the cookie jar.
 */
public class HttpTransport implements Transport {

    /**
     * The same limit applies to connecting and to reading. A stalled server therefore fails the
     * run with an IO error after about 15 seconds in either phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * This field is static and accessed only through the synchronized accessors, so a store set on
     * one thread is seen by later fetches on any thread.
     */
    private static CookieStore cookieStore;

    private final String url;
    private final ParameterProvider parameters;
    private final CookieJar cookieJar;
    private ConfigManagerError error;
    private String payload;
    private JSONObject jsonPayload;
    private int responseCode;
    private String eTag;
    private String requestId;
    /**
     * It starts out empty rather than null and keeps that value when run() fails before cookies
     * are read.
     */
    private String yuid = "";
    private long duration;

    public static synchronized void setCookies(CookieStore cookies) {
        cookieStore = cookies;
    }

    private static synchronized CookieStore getCookies() {
        return cookieStore;
    }

    HttpTransport(String url, ParameterProvider parameters, CookieJar cookieJar) {
        this.url = url;
        this.parameters = parameters;
        this.cookieJar = cookieJar;
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The store is read once, so the Cookie header and the YUID both come from the same
            // store even if setCookies runs in the meantime.
            CookieStore cookies = getCookies();
            String cookieHeader = Utils.generateCookieHeader(cookies);
            if (!Utils.isEmpty(cookieHeader)) {
                connection.setRequestProperty("Cookie", cookieHeader);
            }
            yuid = yuidOf(cookies);
            // A null parameter provider sends an empty body, and the request is still a POST.
            byte[] body = parameters == null ? new byte[0]
                    : parameters.toJSONObject().toString().getBytes(StandardCharsets.UTF_8);
            // The stream is closed even when the write throws.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            responseCode = connection.getResponseCode();
            // This runs for every status, so a B cookie set on a 304 or on an error response is
            // kept as well.
            keepBCookie(connection);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                eTag = connection.getHeaderField("ETag");
                requestId = connection.getHeaderField("x-request-id");
                // The body is read only on a 200; any other status never reaches this call.
                payload = read(connection.getInputStream());
                jsonPayload = new JSONObject(payload);
            } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Any other status becomes an OTHER error with the code in its message. For
                // example, 500 gives "HTTP status 500", and a 204 is treated the same way.
                error = new ConfigManagerError(ConfigManagerError.Category.OTHER, "HTTP status " + responseCode);
            }
        } catch (IOException e) {
            error = new ConfigManagerError(ConfigManagerError.Category.IO, e.toString());
        } catch (JSONException e) {
            // A 200 whose body is not a JSON object keeps the raw payload but leaves jsonPayload
            // null.
            error = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Because it is measured in finally, the duration also covers runs that threw.
            duration = SystemClock.elapsedRealtime() - start;
        }
    }

    private void keepBCookie(HttpURLConnection connection) {
        java.util.List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies == null) {
            return;
        }
        for (String header : setCookies) {
            // One Set-Cookie header can carry several cookies, so each header is parsed into a
            // list.
            for (HttpCookie cookie : HttpCookie.parse(header)) {
                // Only a cookie named exactly "B" is kept, both in this jar and in the
                // process-wide cache. If several appear, the last one wins.
                if ("B".equals(cookie.getName())) {
                    cookieJar.setBCookie(cookie.getValue());
                    BCookie.setCachedBcookie(cookie.getValue());
                }
            }
        }
    }

    private static String yuidOf(CookieStore cookies) {
        if (cookies != null) {
            for (HttpCookie cookie : cookies.getCookies()) {
                // The name is matched ignoring case, and the first matching cookie in the store is
                // used.
                if ("Y".equalsIgnoreCase(cookie.getName())) {
                    return Utils.getYUID(cookie.getValue());
                }
            }
        }
        // The result is empty, not null, when there is no store or no Y cookie.
        return "";
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The whole body is gathered before decoding, so a UTF-8 character split across two
            // 4096-byte reads is still decoded correctly.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed whether reading succeeds or throws; callers hand ownership of
            // it to this method.
            in.close();
        }
    }

    @Override
    public ConfigManagerError getError() {
        return error;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public JSONObject getJsonPayload() {
        return jsonPayload;
    }

    @Override
    public int getResponseCode() {
        // The value stays 0 when run() fails before a response arrives, as when the connection
        // cannot be made.
        return responseCode;
    }

    @Override
    public String getETag() {
        return eTag;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getYUID() {
        return yuid;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
