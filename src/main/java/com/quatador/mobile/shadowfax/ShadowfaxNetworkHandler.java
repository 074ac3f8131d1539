package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Turns a failed push request into what is logged and reported.
 */
class ShadowfaxNetworkHandler {

    /** Error codes below this one mean no HTTP answer came (see {@link ShadowfaxNetworkAPI}). */
    private static final int FIRST_HTTP_STATUS = 100;

    private ShadowfaxNetworkHandler() {
    }

    /**
     * Failures without an HTTP answer are logged under networkFailureEvent, the others under
     * failureEvent; the error code and message are added to the details. A 404 means the server
     * no longer knows this device's registration, so its cached id is dropped.
     */
    static ErrorLoggingResponse handleNetworkError(String failureEvent, String networkFailureEvent,
                                                   Map<String, String> details, HttpConnectionException e,
                                                   Context context, Uri endpoint) {
        int code = e.getResponseCode();
        details.put(EventLogger.PARAM_KEY_ERROR_CODE, String.valueOf(code));
        details.put(EventLogger.PARAM_KEY_ERROR_MESSAGE, String.valueOf(e.getMessage()));
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            ShadowfaxCache.clearRegistrationId(context, endpoint);
        }
        String eventName = code < FIRST_HTTP_STATUS ? networkFailureEvent : failureEvent;
        return new ErrorLoggingResponse(eventName, details, code, e.getMessage());
    }
}
