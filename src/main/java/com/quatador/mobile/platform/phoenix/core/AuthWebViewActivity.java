/*
 * Hosts the sign-in page in a web view; the URL, taken from the launching intent or restored from
 * saved state, gets webview=1 and, when available, a vzAppToken query parameter. Requests to the
 * login domain's getOTP endpoint are answered locally with JSON from an SMS retriever that starts
 * listening on the first such request and stops in onStop. Without a URL the activity finishes
 * right after creation.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AuthWebViewActivity extends BaseWebViewActivity {

    /**
     * Raw URL without the added query parameters; saved and restored across recreation under
     * saved_url.
     */
    String url;
    /**
     * Created on the first getOTP request and null until then, which is why onStop checks it.
     */
    SmsRetrieverManager smsRetriever;

    @Override
    String getScreenName() {
        return "auth_webview";
    }

    void initSmsRetriever(final Context context) {
        smsRetriever = createSmsRetriever();
        smsRetriever.startListening(context);
    }

    /**
     * Appends the parameters and queries the identity token on each call; a null url gives null.
     */
    @Override
    String getUrl() {
        if (url == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("webview", "1");
        String vzToken = createVerizonAuthManager().queryVerizonIdentityDirect();
        if (vzToken != null) {
            builder.appendQueryParameter("vzAppToken", vzToken);
        }
        return builder.build().toString();
    }

    /**
     * Calls waitForCode before reading the retriever's status, then returns its type and value as
     * UTF-8 JSON for the page's request.
     */
    protected WebResourceResponse getXhrResponse() {
        smsRetriever.waitForCode();
        String json = smsRetriever.buildJson(smsRetriever.status.getType(), smsRetriever.status.getValue());
        InputStream responseStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        return new WebResourceResponse("application/json", "UTF-8", responseStream);
    }

    @VisibleForTesting
    SmsRetrieverManager createSmsRetriever() {
        return new SmsRetrieverManager();
    }

    @VisibleForTesting
    VerizonAuthManager createVerizonAuthManager() {
        return new VerizonAuthManager(getApplication());
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and finishes only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * super.onCreate is called on both paths because Android requires it even when the activity
     * finishes at once; url is assigned before it runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("saved_url");
        } else {
            url = getIntent().getStringExtra("url");
        }
        if (url == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_url", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        if (smsRetriever != null) {
            smsRetriever.stopListening(this);
        }

        super.onStop();
    }

    @Override
    protected WebResourceResponse onWebResourceRequest(final String url) {
        String loginDomain = AuthConfig.buildLoginDomain(this);
        // Matches by prefix, so query strings on the getOTP path still match; any other URL gives
        // null.
        if (url.startsWith("https://" + loginDomain + "/phoenix/v1/getOTP")) {
            if (smsRetriever == null) {
                initSmsRetriever(this);
            }
            return getXhrResponse();
        }
        return null;
    }
}
