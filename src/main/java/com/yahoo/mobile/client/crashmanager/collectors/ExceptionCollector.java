package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception as JSON (name, message, frames, causes) and a digest of its frames that groups
 * the same crash across reports.
 */
public final class ExceptionCollector {

    public static JSONObject collectExceptionInfo(Throwable throwable) {
        try {
            return toJson(throwable, 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject toJson(Throwable throwable, int depth) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", throwable.getClass().getName());
        json.put("message", throwable.getMessage());
        JSONArray frames = new JSONArray();
        for (StackTraceElement element : throwable.getStackTrace()) {
            frames.put(element.toString());
        }
        json.put("stack", frames);
        Throwable cause = throwable.getCause();
        if (cause != null && cause != throwable && depth < 10) {
            json.put("cause", toJson(cause, depth + 1));
        }
        return json;
    }

    /**
     * SHA-1 in hex over the class names and frames (no messages, no line numbers) of the
     * exception and its causes.
     */
    public static String collectStackTraceDigest(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        for (Throwable t = throwable; t != null && depth < 10; t = t.getCause(), depth++) {
            text.append(t.getClass().getName()).append('\n');
            for (StackTraceElement element : t.getStackTrace()) {
                text.append(element.getClassName()).append('.').append(element.getMethodName()).append('\n');
            }
        }
        return Util.toHexString(Util.getSha1Digest(Util.toUtf8(text.toString())));
    }

    private ExceptionCollector() {
    }
}
