/*
 * Fetches legal links for a named account off the main thread and reports them through a
 * LegalLinksCallback. doInBackground takes a Context and an account name and calls fetchLegalLinks
 * with retry enabled. That call builds an HTTPS URL on the configured host, adds the account's
 * identity token as a bearer header when there is one, and parses the response. A 401 or 403 on
 * the first attempt goes through refreshTokenThenFetch, which exchanges credentials and calls
 * fetchLegalLinks once more with retry off.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;

import okhttp3.Headers;

import org.json.JSONException;

class LegalLinksTask extends AsyncTask<Object, Void, Void> {
    private LegalLinksCallback callback;

    interface LegalLinksCallback {
        void onResult(LegalLinks links);
        void onError(int errorCode);
    }

    LegalLinksTask(LegalLinksCallback cb) {
        this.callback = cb;
    }

    /**
     * A missing account is not an error here: the request is sent without an Authorization header.
     * Callbacks run on whichever thread calls this method.
     */
    void fetchLegalLinks(Context context, String accountName, boolean retry) {
        AccountSession session = (AccountSession)
                AuthManager.getInstance(context).getAccount(accountName);
        AuthConfig authConfig = AuthConfig.fromContext(context);
        String hostname = authConfig.getHost();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").encodedAuthority(hostname).appendEncodedPath("api/v1/legal/links");
        BaseUriBuilder baseUriBuilder = new BaseUriBuilder(builder);
        builder = baseUriBuilder.initBuilder(context);
        Uri uri = builder.build();
        String requestUrl = uri.toString();

        Headers.Builder headerBuilder = new Headers.Builder();

        if (session != null) {
            String accessToken = session.getIdentityAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headerBuilder.add("Authorization", "Bearer " + accessToken);
            }
        }

        if (session != null) {
            session.awaitRefreshIfExpiresWithin(context, 0L);
        }

        try {
            String resp = AccountNetworkAPI
                    .getInstance(context)
                    .getWithHeaders(context, requestUrl, headerBuilder.build());

            LegalLinks links = LegalLinks.fromJson(resp);

            callback.onResult(links);
        } catch (HttpConnectionException e) {
            int errorCode = e.getRespCode();
            // Only the first attempt retries on 403 or 401. Fixed codes are 1 for the 2303 and
            // 2300 responses and 3 for any other HTTP failure.
            if (retry && (HttpURLConnection.HTTP_FORBIDDEN == errorCode || HttpURLConnection.HTTP_UNAUTHORIZED == errorCode)) {
                refreshTokenThenFetch(context, accountName);
            } else if (2303 == errorCode || 2300 == errorCode) {
                callback.onError(1);
            } else {
                callback.onError(3);
            }
        } catch (JSONException exception) {
            // Error code 2 means the response could not be parsed as legal-links JSON.
            callback.onError(2);
        }
    }

    @Override
    protected Void doInBackground(Object... val) {
        // val must hold a Context at index 0 and an account name at index 1. Other types fail
        // these casts with ClassCastException.
        Context context = (Context)val[0];
        String accountName = (String)val[1];
        fetchLegalLinks(context, accountName, true);
        return null;
    }

    @VisibleForTesting
    void refreshTokenThenFetch(Context context, String accountName) {
        AccountSession session = (AccountSession)
                AuthManager.getInstance(context).getAccount(accountName);
        // Without a session the HTTP error is reported as onError(3). Passing retry=false means a second
        // 401/403 goes to onError(3) instead of looping.
        if (session == null) {
            callback.onError(3);
            return;
        }
        // Refresh failures pass their own error code straight through, so onError can receive
        // values other than 1, 2 or 3.
        session.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }
            @Override
            public void onSuccess() {
                fetchLegalLinks(context, accountName, false);
            }
        });
    }
}
