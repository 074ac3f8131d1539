/*
 * Fetches an account's trap configuration from the auth host on a worker thread and reports either
 * the parsed TrapConfig or an error code through the callback it was given. doInBackground expects
 * a Context and a user name, checks that the account is active and holds an identity token, then
 * calls fetchTraps with retry enabled. On a 401 or 403, that first attempt hands off to
 * refreshAndFetch, which exchanges credentials and calls fetchTraps again with retry disabled.
 * This limits the code to at most one retry.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import org.json.JSONException;

/**
 * AsyncTask to fetch account traps.
 */
class TrapFetchTask extends AsyncTask<Object, Void, Void> {
    /**
     * Equals 60 seconds; doInBackground renews the token first if it expires within this window.
     */
    private static final long retryIntervalSeconds = TimeUnit.MINUTES.toSeconds(1);
    private final TrapFetchCallback callback;

    TrapFetchTask(@NonNull TrapFetchCallback listener) {
        this.callback = listener;
    }

    /**
     * Builds an https URL on the configured host with the traps path and context=mobile, then
     * passes it through BaseUriBuilder.initBuilder before turning it into a string.
     */
    private String buildTrapUrl(Context context) {
        AuthConfig config = AuthConfig.fromContext(context);
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(config.getHost())
                .appendEncodedPath("api/v1/users/me/settings/authentication/traps")
                .appendQueryParameter("context", "mobile");
        BaseUriBuilder baseUriBuilder = new BaseUriBuilder(builder);
        return baseUriBuilder.initBuilder(context).build().toString();
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params must be a Context followed by a String user name; any other types throw
        // ClassCastException.
        final Context context = (Context) params[0];
        final String userName = (String) params[1];

        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession accountSession = (AccountSession) authManager.getAccount(userName);
        // Error code 2 is reported for a missing account, an inactive account, or one with an
        // empty identity access token. refreshAndFetch and fetchTraps repeat this guard because
        // each looks the account up again by name.
        if (accountSession == null || !accountSession.isActive() || TextUtils.isEmpty(accountSession.getIdentityAccessToken())) {
            callback.onError(2);
            return null;
        }
        // If about to expire, just renew.
        accountSession.awaitRefreshIfExpiresWithin(context, retryIntervalSeconds);
        fetchTraps(context, userName, true);
        return null;
    }

    @VisibleForTesting
    Headers buildAuthHeaders(String accessToken) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", "Bearer " + accessToken);
        return builder.build();
    }

    @VisibleForTesting
    void refreshAndFetch(final Context context, final String userName) {
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession accountSession = (AccountSession) authManager.getAccount(userName);
        if (accountSession == null || !accountSession.isActive() || TextUtils.isEmpty(accountSession.getIdentityAccessToken())) {
            callback.onError(2);
            return;
        }
        accountSession.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                fetchTraps(context, userName, false);
            }

            @Override
            public void onError(int error) {
                callback.onError(error);
            }
        });
    }

    @VisibleForTesting
    void fetchTraps(final Context context, final String userName, boolean refreshOnAuthFailure) {
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession accountSession = (AccountSession) authManager.getAccount(userName);
        if (accountSession == null || !accountSession.isActive() || TextUtils.isEmpty(accountSession.getIdentityAccessToken())) {
            callback.onError(2);
            return;
        }

        // Only the first attempt waits on refresh with a zero window; the retry after an exchange
        // skips this wait.
        if (refreshOnAuthFailure) {
            // Go immediately if refresh is needed.
            accountSession.awaitRefreshIfExpiresWithin(context, 0);
        }
        // The token is read after the possible refresh, so the header carries the newest value.
        final String accessToken = accountSession.getIdentityAccessToken();
        try {
            String trapUrl = buildTrapUrl(context);
            Headers headers = buildAuthHeaders(accessToken);
            AccountNetworkAPI accountNetworkAPI = AccountNetworkAPI.getInstance(context);
            String responseString = accountNetworkAPI.getWithHeaders(context, trapUrl, headers);
            final TrapConfig trapsResponse = TrapConfig.parse(responseString);
            callback.onSuccess(trapsResponse);
        } catch (HttpConnectionException httpException) {
            int responseCode = httpException.getRespCode();
            // Example: a 401 on the first attempt goes to refreshAndFetch, while a 401 on the
            // retry, or a 500 on either attempt, reaches onError as 401 or 500.
            if (refreshOnAuthFailure && (HttpURLConnection.HTTP_FORBIDDEN == responseCode || HttpURLConnection.HTTP_UNAUTHORIZED == responseCode)) {
                refreshAndFetch(context, userName);
            } else {
                callback.onError(responseCode);
            }
        } catch (JSONException jsonException) {
            // Error code 1 marks a response body that TrapConfig.parse rejected.
            callback.onError(1);
        }
    }


    /**
     * Error codes are either an HTTP status, a code from the credential exchange, or the fixed 1
     * and 2 used above.
     */
    interface TrapFetchCallback {
        void onSuccess(TrapConfig trapConfig);

        void onError(int error);
    }
}
