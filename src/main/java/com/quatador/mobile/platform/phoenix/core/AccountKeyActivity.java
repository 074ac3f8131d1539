/*
 * Opens the account authorization page for the account named by userName. getUrl needs that
 * account for its tcrumb and returns an empty string when the lookup fails. Creating the screen
 * clears the account's pending notification. Each start closes the screen if the account is
 * missing, has no access token or is inactive.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import com.yahoo.mobile.client.share.util.Util;

/**
 * An activity that opens the account authorization page on the login domain in embedded mode.
 */
public class AccountKeyActivity extends BaseWebViewActivity {
    protected static final String ACCOUNT_AUTHORIZATION_PATH = "account/module/authorize";
    protected String mAuthPath;

    /**
     * Builds an https URL on the login domain from AuthConfig, on top of the themed base URI. It
     * appends mAuthPath and adds aembed=1, the dismiss URL as done, and the account's tcrumb. A
     * null or empty mAuthPath is replaced by ACCOUNT_AUTHORIZATION_PATH, and that value is stored.
     */
    @Override
    protected String getUrl() {
        AccountSession account = (AccountSession) AuthManager.getInstance(this).getAccount(userName);
        if (account != null) {
            if (Util.isEmpty(mAuthPath)) {
                mAuthPath = ACCOUNT_AUTHORIZATION_PATH;
            }
            BaseUriBuilder requestSigner = new BaseUriBuilder(new Uri.Builder());
            return requestSigner.buildThemedUri(this)
                    .scheme("https")
                    .authority(AuthConfig.buildLoginDomain(this))
                    .appendEncodedPath(mAuthPath)
                    .appendQueryParameter("aembed", "1")
                    .appendQueryParameter("done",
                            BaseWebViewActivity.getDismissUrl(this))
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build().toString();

        } else {
            return "";
        }
    }

    /**
     * Filled by clearPendingNotification and again by onStart from the same userName lookup.
     */
    protected IAccount mIAccount;

    void clearPendingNotification() {
        mIAccount = AuthManager.getInstance(this).getAccount(userName);
        if (mIAccount != null) {
            ((AccountSession) mIAccount).clearAccountPendingNotif();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        clearPendingNotification();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIAccount = AuthManager.getInstance(this).getAccount(userName);
        if (mIAccount == null || !((AccountSession) mIAccount).hasAccessToken() || !mIAccount.isActive()) {
            finish();
        }
    }

    @Override
    String getScreenName() {
        return "AccountKeyActivity";
    }
}
