/*
 * Builds a JSON registration body from app, OS, device and push details and posts it to one
 * endpoint's registration path, unless that post can be skipped. run() first reads the endpoint's
 * backend state. When a registration id is known, the request is not forced and the FNV-1a hash of
 * the new body matches the last stored hash, it reports success without any network call.
 * Otherwise it sends the known id and any authentication headers. A response with a non-blank
 * registration id stores the hash, the id and the new backend state, then calls onSuccess. Every
 * HttpConnectionException is logged and passed to onError.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

class RegisterRequestRunnable implements Runnable {
    private Context mAppContext;
    private Uri mEndpoint;
    private RegisterRequest mRequest;
    private IRequestCallback mCallback;
    /**
     * When true, run skips the hash comparison, so a registration id already on record never
     * short-circuits the post.
     */
    private boolean mIsForcedRegistrationRequest;
    private String mPushToken;
    private NotificationBackendStateManager mNotificationBackendStateManager;
    private String mServiceType;

    RegisterRequestRunnable(@NonNull Context appContext,
                            @NonNull Uri endpoint,
                            @NonNull RegisterRequest request,
                            @NonNull String pushToken,
                            boolean isForced,
                            @NonNull IRequestCallback callback,
                            @NonNull NotificationBackendStateManager backendStateManager,
                            @NonNull String serviceType) {
        this.mAppContext = appContext;
        this.mEndpoint = endpoint;
        this.mRequest = request;
        this.mCallback = callback;
        this.mIsForcedRegistrationRequest = isForced;
        this.mPushToken = pushToken;
        this.mNotificationBackendStateManager = backendStateManager;
        this.mServiceType = serviceType;
    }

    /**
     * A null previous hash always counts as changed, because equals(null) is false, so a missing
     * stored hash forces a new post.
     */
    private boolean areIdentifiersChanged(String currentIdentifiers, String previousHashedIdentifiers) {
        String hashedIdentifiers = ShadowfaxUtil.computeFNV1A(currentIdentifiers);
        return !hashedIdentifiers.equals(previousHashedIdentifiers);
    }

    @WorkerThread
    private void makeRegistrationRequest(Map<String, String> headers, String registrationData) {
        Map<String, String> requestMetaData = new HashMap<>();

        // The registration path is appended with appendEncodedPath, so any escapes already in the
        // resource string are kept as they are rather than encoded a second time.
        Uri.Builder builder = mEndpoint.buildUpon();
        String path = mAppContext.getString(R.string.registration_path);
        builder.appendEncodedPath(path);

        // elapsedRealtime is monotonic, so the durations logged below are unaffected by changes to
        // the wall clock.
        long startTime = SystemClock.elapsedRealtime();
        try {
            ShadowfaxNetworkAPI networkAPI = ShadowfaxNetworkAPI.getInstance();
            // Throws HttpConnectionException when there is no network, on a non-2xx status or on a
            // non-JSON content type; the catch below handles all of these.
            String response = networkAPI.executeJSONPost(mAppContext, builder.toString(), headers, registrationData);
            ResponseData.RegistrationResponse registrationResponse = ShadowfaxUtil.getGson().fromJson(response, ResponseData.RegistrationResponse.class);
            // Only a non-blank registration id counts as success. The hash, id and backend state
            // are stored before onSuccess, so the next run compares against this body. An answer
            // without one fails as an unusable answer does.
            if (registrationResponse != null && registrationResponse.registrationId != null && registrationResponse.registrationId.trim().length() != 0) {
                // registration succeeded.
                // Save the identifiers
                String hashedRegisteredIdentifiers = ShadowfaxUtil.computeFNV1A(registrationData);
                ShadowfaxCache.saveHashedRegisteredIdentifiers(mAppContext, mEndpoint, hashedRegisteredIdentifiers);
                ShadowfaxCache.saveRegistrationId(mAppContext, mEndpoint, registrationResponse.registrationId);
                NotificationBackendState backendState = new NotificationBackendState(
                        mAppContext, mEndpoint, hashedRegisteredIdentifiers);
                mNotificationBackendStateManager.updateNotificationBackendState(mEndpoint, backendState);
                mCallback.onSuccess();
            } else {
                // Code 1 sends an answer without a usable id through the same error handler and
                // failure telemetry that network errors use.
                throw new HttpConnectionException(1, mAppContext.getString(R.string.shadowfax_network_data_transport_error));
            }

            // Reached only after onSuccess has returned; the status is logged as a fixed 200
            // whatever 2xx code arrived.
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            EventLogger.getInstance().logTelemetryEvent("shfx_registration_success",
                    builder.toString(), elapsedTime, 200, requestMetaData);
        } catch (HttpConnectionException e) {
            // The handler returns the event name, telemetry params, callback error code and
            // message, so those choices are made outside this class.
            ErrorLoggingResponse response = ShadowfaxNetworkHandler.handleNetworkError(
                    "shfx_registration_failure", "shfx_registration_network_failure",
                    requestMetaData, e, mAppContext, mEndpoint);
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            EventLogger.getInstance().logTelemetryEvent(response.eventName,
                    builder.toString(), elapsedTime, e.getResponseCode(), response.params);
            mCallback.onError(response.requestErrorCode, response.errorMsg);
        }

    }

    @WorkerThread
    String createRegistrationData(RegisterRequest request) {
        RequestData.Registration registrationData = new RequestData.Registration();
        registrationData.app = DeviceIdentifiers.createAppInfo(mAppContext);
        registrationData.os = DeviceIdentifiers.createOsInfo();
        registrationData.deviceIds = DeviceIdentifiers.createDeviceIdsInfo(mAppContext);
        registrationData.deviceInfo = DeviceIdentifiers.createDeviceInfo(mAppContext);

        RequestData.PushInfo pushInfo = new RequestData.PushInfo();
        pushInfo.pushToken = mPushToken;
        // Read when the body is built, so turning system notifications on or off for the app shows
        // up on the next run.
        pushInfo.osNotificationEnabled = NotificationManagerCompat.from(mAppContext).areNotificationsEnabled();
        pushInfo.appNotificationEnabled = request.mAppNotificationEnabled;
        pushInfo.pushService = mServiceType;
        registrationData.pushInfo = pushInfo;

        return ShadowfaxUtil.getGson().toJson(registrationData);
    }

    @Override
    public void run() {
        // Built before the state check because the hash comparison needs the exact body that would
        // be posted.
        String registerBodyData = createRegistrationData(mRequest);

        Map<String, String> headers = new HashMap<>();
        NotificationBackendState backendState = mNotificationBackendStateManager.getNotificationBackendState(mEndpoint);
        // A missing state or a null registration id means no registration is on record for this
        // endpoint: no id header is sent and the post always goes out.
        if (backendState != null) {
            String registrationId = backendState.getRegistrationId();
            if (registrationId != null) {
                String lastHashedRegisteredIdentifiers = backendState.getLastHashedRegisteredIdentifiers();
                // The shortcut also requires a callback, so with a null mCallback the request is
                // sent even when nothing has changed.
                if (!mIsForcedRegistrationRequest && !areIdentifiersChanged(registerBodyData, lastHashedRegisteredIdentifiers)
                        && mCallback != null) {
                    // identifiers unchanged, no need to reregister, just call back
                    mCallback.onSuccess();
                    return;
                }
                headers.put("x-rivendell-regid", registrationId);
            }
        }

        // add authentication headers if present
        Map<String, String> authHeaders = mRequest.mAuthenticationHeaders;
        // putAll runs after the id header is added, so an authentication header with the same name
        // replaces it.
        if (authHeaders != null) {
            headers.putAll(authHeaders);
        }

        makeRegistrationRequest(headers, registerBodyData);
    }
}
