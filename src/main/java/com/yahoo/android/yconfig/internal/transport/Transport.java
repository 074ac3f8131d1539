package com.yahoo.android.yconfig.internal.transport;

import com.yahoo.android.yconfig.ConfigManagerError;

import org.json.JSONObject;

/**
 * One read of a config payload. {@link #run()} does the work on the calling thread; the getters
 * then tell its outcome: an error, or the payload with what came with it.
 */
public interface Transport {

    void run();

    /**
     * Null when the payload was read.
     */
    ConfigManagerError getError();

    String getPayload();

    JSONObject getJsonPayload();

    int getResponseCode();

    String getETag();

    String getRequestId();

    /**
     * The user id of the cookies sent, or "" without one.
     */
    String getYUID();

    /**
     * Milliseconds the read took.
     */
    long getDuration();
}
