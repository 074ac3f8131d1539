/*
 * Posts association JSON to the endpoint's association path on whatever thread runs it. The
 * outcome goes to two places: the caller's IRequestCallback and a telemetry event that carries the
 * elapsed time. A network failure arrives as an HttpConnectionException. ShadowfaxNetworkHandler
 * turns it into an event name, params, and an error code and message for the callback.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

class AssociateRequestRunnable implements Runnable {
    private IRequestCallback mCallback;
    private Context mAppContext;
    private Uri mEndpoint;
    private Map<String, String> mHeaders;
    private String mAssociateData;

    AssociateRequestRunnable(@NonNull Context appContext, @NonNull Uri endpoint, @NonNull Map<String, String> headers,
                             @NonNull String associateData, @NonNull IRequestCallback requestCallback) {

        this.mAppContext = appContext;
        this.mEndpoint = endpoint;
        this.mHeaders = headers;

        this.mAssociateData = associateData;
        this.mCallback = requestCallback;
    }

    @Override
    public void run() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not distort the measured
        // duration.
        long requestStartTime = SystemClock.elapsedRealtime();

        Map<String, String> details = new HashMap<>();

        // appendEncodedPath adds the resource string after any path the endpoint already has and
        // does not re-encode it.
        Uri.Builder deviceBuilder = this.mEndpoint.buildUpon();
        deviceBuilder.appendEncodedPath(this.mAppContext.getString(R.string.association_path));
        String destination = deviceBuilder.toString();

        try {
            ShadowfaxNetworkAPI.getInstance().executeJSONPost(this.mAppContext, destination, this.mHeaders, this.mAssociateData);

            if (this.mCallback != null) {
                this.mCallback.onSuccess();
            }

            // The timer stops only after onSuccess returns, so a slow callback adds to the logged
            // duration.
            long requestTime = SystemClock.elapsedRealtime() - requestStartTime;

            // Success logs HTTP_OK as the status, and the details map it sends is still empty.
            EventLogger.getInstance().logTelemetryEvent(EventLogger.AssociationEvents.EVENT_ASSOCIATION_SUCCESS,
                    destination, requestTime, HttpURLConnection.HTTP_OK, details);

        } catch (HttpConnectionException e) {

            // The handler gets the base endpoint rather than the full destination, together with
            // the shared details map. Its result supplies the event name and params logged below.
            ErrorLoggingResponse httpErrorResponse =
                    ShadowfaxNetworkHandler.handleNetworkError(EventLogger.AssociationEvents.EVENT_ASSOCIATION_FAILURE,
                            EventLogger.AssociationEvents.EVENT_ASSOCIATION_NETWORK_FAILURE,
                            details, e, this.mAppContext, this.mEndpoint);

            long requestTime = SystemClock.elapsedRealtime() - requestStartTime;

            EventLogger.getInstance().logTelemetryEvent(httpErrorResponse.eventName, destination, requestTime,
                    e.getResponseCode(), httpErrorResponse.params);

            this.mCallback.onError(httpErrorResponse.requestErrorCode,
                    httpErrorResponse.errorMsg);
        }
    }
}
