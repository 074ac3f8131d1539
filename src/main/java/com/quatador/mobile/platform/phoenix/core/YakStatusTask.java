/*
 * Handles one auth notification message. On a worker thread, it builds a status URL from the
 * message's path on the configured host, calls it with the matching account's bearer token, and
 * parses an ActionResponse. Back on the main thread, a show action with a path opens the account
 * key screen over the current activity. The message must be the first execute argument. The
 * channel set through setChannel before execute goes into both the URL and the intent. A 401 or
 * 403 leads to one credential exchange and a single retry.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Headers;

import org.json.JSONException;

class YakStatusTask extends AsyncTask<Object, Void, ActionResponse> {
    /**
     * Set in doInBackground and read by every later step, including onPostExecute, to find the
     * account by its GUID.
     */
    @VisibleForTesting
    AuthNotificationInfo message;

    /**
     * Held weakly so the task does not keep the Context alive; later steps read it through get().
     */
    private WeakReference<Context> contextRef;
    /**
     * Added as the channel query parameter and passed on to the account key intent.
     */
    String channel;

    YakStatusTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    private Headers buildAuthHeaders(String accessToken) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Authorization", "Bearer " + accessToken);
        return builder.build();
    }

    void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Perform a request on yak callback url.
     * Attempts a exchange if original url request failed due to authentication reasons.
     * Returned ActionResponses equal {@code null} can't be distinguished from error cases.
     *
     * @param context           - used to construct the request
     * @param url               - the yak url to be called
     * @param refreshOnAuthFail - whether or not to attempt a tokens exchange and retry on an authentication failure.
     * @return the network response on success. {@code null} on all fail cases.
     */

    @Nullable
    @VisibleForTesting
    ActionResponse checkYakStatus(final Context context, String url, boolean refreshOnAuthFail) {
        // The account is looked up by the message GUID, so message must already be set before this
        // runs.
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(message.getGuid());
        if (accountSession == null) {
            return null;
        }
        // Awaits any needed refresh with a zero window before reading the token for the header.
        accountSession.awaitRefreshIfExpiresWithin(context, 0);

        Headers headers = buildAuthHeaders(accountSession.getIdentityAccessToken());
        AccountNetworkAPI accountNetworkAPI = AccountNetworkAPI.getInstance(context);
        try {
            String response = accountNetworkAPI.getWithHeaders(context, url, headers);
            return ActionResponse.parseActionResponse(response);
        } catch (HttpConnectionException httpException) {
            final String tag = "CheckYakStatusTask";
            PhoenixUtils.PhoenixLogger.logErrorWithThrowable(tag, "Error getting YAK status.", httpException);
            int responseCode = httpException.getRespCode();
            // Only a 401 or 403 with retry allowed goes on to refreshAndCheck; other status codes
            // and parse errors are logged and fall through to null.
            if (refreshOnAuthFail && (HttpURLConnection.HTTP_FORBIDDEN == responseCode || HttpURLConnection.HTTP_UNAUTHORIZED == responseCode)) {
                return refreshAndCheck(context, url);
            }
        } catch (JSONException e) {
            final String tag = "CheckYakStatusTask";
            PhoenixUtils.PhoenixLogger.logErrorWithThrowable(tag, "Parse yak status response fail", e);
        }
        return null;
    }

    @Override
    protected ActionResponse doInBackground(Object... params) {
        // params[0] must be an AuthNotificationInfo, and it is stored first because the URL and
        // every later step read it.
        this.message = (AuthNotificationInfo) params[0];
        AuthConfig config = AuthConfig.fromContext(contextRef.get());
        // contextRef.get() is read again at each use rather than once.
        String url = buildYakUrl(contextRef.get(), config.getHost(), message.getStatusPath());
        return checkYakStatus(contextRef.get(), url, true);
    }

    /**
     * Blocks the calling thread until the credential exchange reports back, turning the callback
     * into a return value.
     */
    ActionResponse refreshAndCheck(final Context context, final String url) {
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(message.getGuid());
        if (accountSession == null) {
            return null;
        }

        // A one-element array lets the anonymous callback store a result that the enclosing method
        // can then return.
        final ActionResponse[] response = new ActionResponse[1];
        ConditionVariable blocker = new ConditionVariable();
        accountSession.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                // The retry passes false, so a second 401 or 403 yields null instead of another
                // exchange.
                response[0] = checkYakStatus(context, url, false);
                blocker.open();
            }

            @Override
            public void onError(int error) {
                response[0] = null;
                blocker.open();
            }
        });
        // Returns only after one of the two callbacks has opened the blocker.
        blocker.block();
        return response[0];
    }

    /**
     * Keeps the encoded path and query of the message's status path, sets https and the configured
     * host, and appends channel. For a path /status with query x=1, the result keeps /status and
     * x=1 and adds channel after them, before BaseUriBuilder runs.
     */
    private String buildYakUrl(Context context, String host, String path) {
        Uri uri = Uri.parse(path);
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .appendEncodedPath(uri.getEncodedPath())
                .encodedQuery(uri.getEncodedQuery())
                .appendQueryParameter("channel", channel);
        BaseUriBuilder baseUriBuilder = new BaseUriBuilder(builder);

        return baseUriBuilder.initBuilder(context).toString();
    }

    @Override
    protected void onPostExecute(ActionResponse response) {
        // Nothing happens after a failed check or when the Context has been collected.
        if (response == null || contextRef.get() == null) {
            return;
        }

        String action = response.getAction();
        String path = response.getPath();
        AuthManager authManager = (AuthManager) AuthManager.getInstance(contextRef.get());
        AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(message.getGuid());

        // The screen opens only if the account still exists, holds an access token and is active,
        // the action is show with a non-empty path, and partial screen is enabled. Otherwise the
        // response is dropped.
        if (accountSession != null &&
                accountSession.hasAccessToken() &&
                accountSession.isActive() &&
                "show".equals(action) &&
                !Util.isEmpty(path) &&
                AuthNotificationUtils.isPartialScreenEnabled(contextRef.get())) {
            Intent intent = AuthNotificationFactory.createAccountKeyIntent(
                    contextRef.get(),
                    accountSession.getUserName(),
                    channel,
                    path,
                    message.getDisplayType());

            // The intent is started from the tracked activity; when none is tracked, nothing is
            // shown.
            Activity activity = authManager.getActivityTracker().getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
    }
}
