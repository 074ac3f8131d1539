/*
 * Fetches the signed-in account's user profile from the host's userinfo endpoint on a background
 * thread and reports it through a UserProfileCallback. doInBackground takes a Context and an
 * account name and calls fetchUserProfile with retry enabled. On a 401 or 403 from that first
 * attempt, refreshTokenThenFetch exchanges the identity credentials and calls fetchUserProfile
 * again with retry off, so there is at most one retry. A profile is delivered only when its guid
 * matches the session's.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;

import okhttp3.Headers;

import org.json.JSONException;

class UserProfileTask extends AsyncTask<Object, Void, Void> {
    private UserProfileCallback callback;

    interface UserProfileCallback {
        void onProfile(@NonNull UserProfile userProfile);
        void onError(int errorCode, String message);
    }

    UserProfileTask(@NonNull UserProfileCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the format=json and imgsize=large query parameters to the userinfo path. The builder
     * returned by BaseUriBuilder.initBuilder gives the final string.
     */
    private String buildUserInfoUrl(Context context, AuthConfig authConfig) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority(authConfig.getHost())
                .appendEncodedPath("openid/v1/userinfo")
                .appendQueryParameter("format", "json")
                .appendQueryParameter("imgsize", "large");
        uriBuilder = new BaseUriBuilder(uriBuilder).initBuilder(context);
        return uriBuilder.toString();
    }

    @Override
    protected Void doInBackground(Object... val) {
        Context context = (Context) val[0];
        String accountName = (String) val[1];
        fetchUserProfile(context, accountName, true);
        return null;
    }

    private Headers authHeaders(String accessToken) {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Authorization", "Bearer " + accessToken);
        return headersBuilder.build();
    }

    @VisibleForTesting
    void refreshTokenThenFetch(Context context, String accountName) {
        AccountSession session = (AccountSession)
                AuthManager.getInstance(context).getAccount(accountName);
        if (session == null) {
            callback.onError(3, "Account is not logged in");
            return;
        }
        session.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
                // Refresh failures forward the refresh's own code, not one of this class's fixed
                // codes.
                callback.onError(errorCode,
                        "Cannot get identity credentials when retry fetch user profile");
            }

            @Override
            public void onSuccess() {
                fetchUserProfile(context, accountName, false);
            }
        });
    }


    @VisibleForTesting
    void fetchUserProfile(Context context, String accountName, boolean retry) {
        AccountSession session = (AccountSession)
                AuthManager.getInstance(context).getAccount(accountName);
        if (session == null) {
            callback.onError(3, "Account is not logged in");
            return;
        }
        // Only the first attempt waits for a pending refresh, because the retry runs right after a
        // credential exchange. The token is read after this wait, so it reflects any refresh done
        // here.
        if (retry) {
            session.awaitRefreshIfExpiresWithin(context, 0L);
        }
        String guid = session.getGUID();
        String accessToken = session.getIdentityAccessToken();
        AuthConfig authConfig = AuthConfig.fromContext(context);
        try {
            String resp = AccountNetworkAPI
                    .getInstance(context)
                    .getWithHeaders(context,
                            buildUserInfoUrl(context, authConfig),
                            authHeaders(accessToken));
            UserProfile userProfile = UserProfile.Companion.fromJson(resp);
            // A null session GUID never matches, so it is reported as error 2.
            if (guid != null && guid.equals(userProfile.getGuid())) {
                callback.onProfile(userProfile);
            } else {
                callback.onError(2,
                        "Got different guid when fetching user info");
            }
        } catch (HttpConnectionException e) {
            final int respCode = e.getRespCode();
            // refresh token and retry on Forbidden or Unauthorized;
            // On all other error, stop here.
            if (retry && (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode)) {
                refreshTokenThenFetch(context, accountName);
            } else {
                // Error codes share one int: HTTP response codes pass through as they are,
                // alongside the fixed 1 for unparsable JSON, 2 for a GUID mismatch and 3 for no
                // session.
                callback.onError(respCode, e.getMessage());
            }
        } catch (JSONException e) {
            callback.onError(1, e.getMessage());
        }
    }
}
