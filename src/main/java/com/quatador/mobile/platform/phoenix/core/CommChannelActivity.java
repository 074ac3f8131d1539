/*
 * Shows a communication-channel page for the current user's account in a web view. onCreate reads
 * the channel path from the launching intent before the base class is created. getUrl then builds
 * an https URL on the login domain from that path, and adds the dismiss URL and the account's
 * tcrumb as query parameters.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Comm Channel launches in a webView
 */
public class CommChannelActivity extends BaseWebViewActivity {
    @VisibleForTesting
    String channelPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so channelPath is already set if the base class asks for
        // the URL while it is being created.
        channelPath = getIntent().getStringExtra("comm_channel_path");
        super.onCreate(savedInstanceState);
    }

    @Override
    String getUrl() {
        // If no account exists for userName, an empty string is returned instead of a URL.
        AccountSession account = (AccountSession) AuthManager.getInstance(this).getAccount(userName);
        if (account != null) {
            String dismissUrl = getDismissUrl(this);
            String loginDomain = AuthConfig.buildLoginDomain(this);
            Uri.Builder uriBuilder = new BaseUriBuilder(new Uri.Builder()).buildThemedUri(this);
            Uri commChannelUri = uriBuilder.scheme("https")
                    .authority(loginDomain)
                    .appendEncodedPath(channelPath)
                    .appendQueryParameter("done", dismissUrl)
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build();

            return commChannelUri.toString();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web history; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    String getScreenName() {
        return "comm_channel_webview";
    }
}
