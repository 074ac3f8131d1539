/*
 * A transport that reads a config file from the app's assets instead of the network. It fills the
 * same fields an HTTP fetch would, so callers can handle both alike. run() must come first,
 * because the getters hold nothing before it. Failures are stored as an error rather than thrown.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;
import android.os.SystemClock;

import com.yahoo.android.yconfig.ConfigManagerError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Reads a config payload bundled in the app's assets, such as the default config.
 */
class AssetTransport implements Transport {

    private final Context context;
    private final String fileName;
    private ConfigManagerError error;
    private String payload;
    private JSONObject jsonPayload;
    private long duration;

    AssetTransport(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        try {
            // The shared HTTP reader closes the asset stream once it is done. If parsing then
            // fails, payload keeps the raw text while jsonPayload stays null.
            payload = HttpTransport.read(context.getAssets().open(fileName));
            jsonPayload = new JSONObject(payload);
        } catch (IOException e) {
            error = new ConfigManagerError(ConfigManagerError.Category.IO, e.toString());
        } catch (JSONException e) {
            error = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
        }
        // The duration is measured on the monotonic clock, so changes to the wall clock do not
        // distort it.
        duration = SystemClock.elapsedRealtime() - start;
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
        // Success is reported as 200 so that callers handling HTTP results accept it; any error
        // maps to 0, which no HTTP status uses.
        return error == null ? HttpURLConnection.HTTP_OK : 0;
    }

    @Override
    public String getETag() {
        // A local file has no ETag or request id, so both are null, while the YUID is an empty
        // string.
        return null;
    }

    @Override
    public String getRequestId() {
        return null;
    }

    @Override
    public String getYUID() {
        return "";
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
