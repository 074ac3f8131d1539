/*
 * Fetches the account navigation groups on a background thread. It passes the parsed NavEntry
 * list, or an error code, to the listener given at construction. Execute it with a Context and an
 * account name. fetchGroups waits on any refresh, sends a GET with a bearer header and parses the
 * body with NavEntry.parseGroups. A 401 or 403 on the first pass calls fetchWithRefresh, which
 * exchanges credentials and runs fetchGroups once more with retry off. The listener is called from
 * the background work or the refresh callback, not from onPostExecute.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

class NavGroupsFetchTask extends AsyncTask<Object, Void, Void> {

    private OnAccountInfoResponseListener listener;

    NavGroupsFetchTask(final OnAccountInfoResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        Context ctx = (Context)objects[0];
        String loginName = (String)objects[1];
        fetchGroups(ctx, loginName, true);
        return null;
    }

    @VisibleForTesting
    void fetchWithRefresh(final Context context, final String accountName) {

        AccountSession account = (AccountSession)AuthManager.getInstance(context).getAccount(accountName);
        account.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
                // A failed exchange reports the exchange's error code, not the original 401 or
                // 403.
                listener.onError(errorCode);
            }

            @Override
            public void onSuccess() {
                fetchGroups(context, accountName,false);
            }
        });
    }

    @VisibleForTesting
    void fetchGroups(Context context, String accountName, boolean needRetry) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        AccountSession account = (AccountSession)authManager.getAccount(accountName);
        // Only the first pass waits on a refresh. The retry runs straight after a credential
        // exchange.
        if (needRetry) {
            account.awaitRefreshIfExpiresWithin(context, 0L);
        }
        String accessToken = account.getIdentityAccessToken();
        AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(context);
        String rawJson;
        try {
            rawJson = networkAPI.getWithHeaders(context, buildNavGroupsUrl(context), buildAuthHeaders(accessToken));
            // A body that is not JSON, or lacks "groups" or a group's "items", ends in the
            // JSONException branch with code 1.
            List<NavEntry> navEntries = NavEntry.parseGroups(new JSONObject(rawJson));
            listener.onSuccess(navEntries);
        } catch (HttpConnectionException ce) {
            int respCode = ce.getRespCode();
            // needRetry is false on the pass after an exchange, so a second 401 or 403 goes to
            // onError.
            if (needRetry && (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode)) {
                fetchWithRefresh(context, accountName);
            } else {
                listener.onError(respCode);
            }
        } catch (JSONException e) {
            listener.onError(1);
        }
    }

    private String buildNavGroupsUrl(Context context) {
        Uri.Builder builder = new  Uri.Builder();
        // The host is the login domain, while device registration uses the IdP host.
        builder.scheme("https")
                .authority(AuthConfig.buildLoginDomain(context))
                .appendEncodedPath("account/nav/groups");

        final BaseUriBuilder auth = new BaseUriBuilder(builder);
        return auth.initBuilder(context).toString();
    }

    private Headers buildAuthHeaders(String accessToken) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("authorization", "Bearer " + accessToken);
        return builder.build();
    }

}
