/*
 * Web screen that opens a member-center page on the login domain for the current account, passing
 * its tcrumb and, when present, a clientAuth value. The page path and clientAuth come from the
 * launch intent, or from saved state after recreation, and are saved again in onSaveInstanceState.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class MemberCenterActivity extends BaseWebViewActivity {
    String href;
    String clientAuth;

    @Override
    String getUrl() {
        // One leading slash is removed before appendEncodedPath, so "/account/info" becomes
        // "account/info"; href must be non-null here.
        String safePath = href;
        if (safePath.startsWith("/")) {
            safePath = safePath.substring(1);
        }

        // building url
        AccountSession account = (AccountSession) AuthManager.getInstance(this).getAccount(userName);

        Uri.Builder requestBuilder = new BaseUriBuilder(new Uri.Builder()).
                buildThemedUri(this).
                scheme("https").
                authority(AuthConfig.buildLoginDomain(this)).
                appendEncodedPath(safePath).
                appendQueryParameter("aembed", "1").
                appendQueryParameter("done", BaseWebViewActivity.getDismissUrl(this)).
                appendQueryParameter("tcrumb", account.getTcrumb());
        // clientAuth is added only when one was supplied.
        if (clientAuth != null) {
            requestBuilder.appendQueryParameter("clientAuth", clientAuth);
        }
        return requestBuilder.build().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both fields are filled before super.onCreate runs.
        if (savedInstanceState != null) {
            href = savedInstanceState.getString("saved_href");
            clientAuth = savedInstanceState.getString("saved_clientAuth");
        } else {
            href = getIntent().getStringExtra("href");
            clientAuth = getIntent().getStringExtra("clientAuth");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_href", href);
        outState.putString("saved_clientAuth", clientAuth);
        super.onSaveInstanceState(outState);
    }

    @Override
    String getScreenName() {
        return "member_center";
    }
}
