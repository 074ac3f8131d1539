package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Keeps the device registered at one push endpoint under its current push token, and adds and
 * reads the device's associations (an account, a topic) there. Requests run one at a time on a
 * background thread; their outcome goes to the callback given.
 */
public class ShadowfaxNotificationManager {

    static final String HEADER_REGISTRATION_ID = "x-rivendell-regid";

    protected final Context mAppContext;
    private final Uri mEndpoint;
    private final String mServiceType;
    private final NotificationBackendStateManager mBackendStateManager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private RegisterRequest mLastRegisterRequest;

    ShadowfaxNotificationManager(@NonNull Context context, @NonNull Uri endpoint, @NonNull String serviceType) {
        mAppContext = context.getApplicationContext();
        mEndpoint = endpoint;
        mServiceType = serviceType;
        mBackendStateManager = new NotificationBackendStateManager(mAppContext);
    }

    /**
     * The push token last handed in, or null.
     */
    @Nullable
    public String getPushToken() {
        return ShadowfaxCache.getCachedPushToken(mAppContext);
    }

    /**
     * Registers the device under its push token; the server is asked only when what is registered
     * changed since the last success.
     */
    public void register(@NonNull RegisterRequest request, @NonNull IRequestCallback callback) {
        register(request, false, callback);
    }

    private synchronized void register(RegisterRequest request, boolean forced, IRequestCallback callback) {
        mLastRegisterRequest = request;
        String pushToken = getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            callback.onError(1, "No push token yet");
            return;
        }
        mExecutor.execute(new RegisterRequestRunnable(mAppContext, mEndpoint, request, pushToken, forced, callback,
                mBackendStateManager, mServiceType));
    }

    /**
     * Registers again with the last request, if there was one: on a new push token, or when the
     * app comes to the foreground (forced then asks the server even if nothing changed).
     */
    synchronized void refreshRegistration(boolean forced) {
        if (mLastRegisterRequest == null) {
            return;
        }
        register(mLastRegisterRequest, forced, new IRequestCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int requestErrorCode, String errorMsg) {
            }
        });
    }

    /**
     * Associates the registered device with the association's type and value.
     */
    public void associate(@NonNull Association association, @Nullable Map<String, String> authenticationHeaders,
                          @NonNull IRequestCallback callback) {
        Map<String, String> headers = registrationHeaders();
        if (headers == null) {
            callback.onError(1, "Device not registered");
            return;
        }
        if (authenticationHeaders != null) {
            headers.putAll(authenticationHeaders);
        }
        mExecutor.execute(new AssociateRequestRunnable(mAppContext, mEndpoint, headers, association.toString(), callback));
    }

    /**
     * Removes an association of the registered device: a DELETE of it at the association path, with
     * the same headers as associate.
     */
    public void disassociate(@NonNull final Association association, @Nullable Map<String, String> authenticationHeaders,
                             @NonNull final IRequestCallback callback) {
        final Map<String, String> headers = registrationHeaders();
        if (headers == null) {
            callback.onError(1, "Device not registered");
            return;
        }
        if (authenticationHeaders != null) {
            headers.putAll(authenticationHeaders);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String destination = mEndpoint.buildUpon()
                        .appendEncodedPath(mAppContext.getString(R.string.association_path)).toString();
                Request request = new Request.Builder().url(destination).headers(Headers.of(headers))
                        .delete(RequestBody.create(MediaType.parse("application/json"), association.toString())).build();
                try {
                    ShadowfaxNetworkAPI.getInstance().executeRequest(mAppContext, request).close();
                    callback.onSuccess();
                } catch (HttpConnectionException e) {
                    callback.onError(e.getResponseCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the associations of the registered device.
     */
    public void getAssociations(@NonNull final IRequestCallback.GetAssociationCallback callback) {
        final Map<String, String> headers = registrationHeaders();
        if (headers == null) {
            callback.onError(1, "Device not registered");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String destination = mEndpoint.buildUpon()
                        .appendEncodedPath(mAppContext.getString(R.string.association_path)).toString();
                try {
                    String body = ShadowfaxNetworkAPI.getInstance().executeGet(mAppContext, destination, Headers.of(headers));
                    callback.onSuccess(Association.fromJSONArray(new JSONArray(body)));
                } catch (HttpConnectionException e) {
                    callback.onError(e.getResponseCode(), e.getMessage());
                } catch (JSONException e) {
                    callback.onError(1, e.getMessage());
                }
            }
        });
    }

    @Nullable
    private Map<String, String> registrationHeaders() {
        NotificationBackendState state = mBackendStateManager.getNotificationBackendState(mEndpoint);
        String registrationId = state == null ? null : state.getRegistrationId();
        if (registrationId == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_REGISTRATION_ID, registrationId);
        return headers;
    }
}
