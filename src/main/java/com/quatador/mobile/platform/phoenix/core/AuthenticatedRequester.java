/*
 * Posts a JSON payload with a bearer token for a named account and reports the outcome to an
 * optional RequestCallback. sendRequest first waits on any pending token refresh, then posts. On a
 * 401 or 403 it exchanges credentials. Once the exchange succeeds, it looks the account up again,
 * rebuilds the header and posts a second time. Failures on that second post are not retried.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends authenticated JSON requests on behalf of an account and retries once
 * with refreshed tokens on 401 or 403.
 */
class AuthenticatedRequester {

    /**
     * onFailure receives the HTTP code with its exception. It receives code 1 with a null
     * exception when the account is missing, and the exchange's own error code with null when the
     * refresh fails.
     */
    interface RequestCallback {
        void onSuccess(@Nullable String response);
        void onFailure(int statusCode, @Nullable HttpConnectionException exception);
    }

    private AuthenticatedRequester() {}

    static AuthenticatedRequester create() {
        return new AuthenticatedRequester();
    }

    /**
     * Blocks on the token refresh and on the network call, so it must run off the main thread.
     */
    @WorkerThread
    void sendRequest(@NonNull final Context context, @NonNull final String accountName, final String url, final JSONObject payload, @Nullable final RequestCallback callback) {
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession account = (AccountSession)authManager.getAccount(accountName);
        // An unknown account name ends the call at once with failure code 1. No request is sent.
        if (account == null) {
            if(callback!= null) callback.onFailure(1, null);
            return;
        }
        // Runs before the headers are built, so the token placed in them is the one held after any
        // refresh.
        account.awaitRefreshIfExpiresWithin(context, 0L);

        final Map<String, String> headerMap = buildAuthHeaders(account);

        try {
            String response  = AccountNetworkAPI.getInstance(context).postJson(context, url, headerMap, payload.toString());
            if(callback!= null) callback.onSuccess(response);
        } catch (HttpConnectionException error) {
            final int respCode = error.getRespCode();
            /* try to refresh tokens on 401 or 403 */
            if (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode) {
                account.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
                    @Override
                    public void onSuccess() {
                        // The account is fetched again by name, so the new header uses whatever
                        // session the manager holds after the exchange.
                        final AccountSession account = (AccountSession)AuthManager.getInstance(context).getAccount(accountName);
                        if (account == null) {
                            if(callback!= null) callback.onFailure(1, null);
                            return;
                        }
                        final Map<String, String> headerMap = buildAuthHeaders(account);

                        // try again in any case (even if error code is 401/403) after obtaining new tokens
                        try {
                            // A failure here, even another 401 or 403, goes straight to onFailure
                            // with no second exchange.
                            String response = AccountNetworkAPI.getInstance(context).postJson(context, url, headerMap, payload.toString());
                            if(callback!= null) callback.onSuccess(response);
                        } catch (HttpConnectionException error) {
                            if(callback!= null) callback.onFailure(error.getRespCode(), error);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(callback!= null) callback.onFailure(errorCode, null);
                    }
                });
            } else {
                // Any other HTTP error is reported as it is, without a refresh.
                if(callback!= null) callback.onFailure(error.getRespCode(), error);
            }
        }
    }

    @NonNull
    private Map<String, String> buildAuthHeaders(final AccountSession account) {
        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + account.getIdentityAccessToken());
        return headerMap;
    }

}
