package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;
import android.os.Bundle;

import com.yahoo.mobile.client.share.util.Util;

/**
 * An activity that opens the account authorization page on the login domain in embedded mode.
 */
public class AccountKeyActivity extends AuthWebActivity {
    /**
     * Used when no other path has been set before getUrl runs.
     */
    protected static final String ACCOUNT_AUTHORIZATION_PATH = "account/module/authorize";
    protected String mAuthPath;

    @Override
    protected String getUrl() {
        Account2 account = (Account2) AuthManager.getInstance(this).getAccount(userName);
        if (account != null) {
            if (Util.isEmpty(mAuthPath)) {
                mAuthPath = ACCOUNT_AUTHORIZATION_PATH;
            }
            RequestSigner requestSigner = new RequestSigner(new Uri.Builder());
            return requestSigner.buildThemedUri(this)
                    .scheme("https")
                    .authority(AuthConfig.buildLoginDomain(this))
                    .appendEncodedPath(mAuthPath)
                    .appendQueryParameter("aembed", "1")
                    .appendQueryParameter("done",
                            AuthWebActivity.getDismissUrl(this))
                    .appendQueryParameter("tcrumb", account.getTcrumb())
                    .build().toString();

        } else {
            // Without an account no page URL is built.
            return "";
        }
    }

    protected IAccount mIAccount;

    void clearPendingNotification() {
        mIAccount = AuthManager.getInstance(this).getAccount(userName);
        if (mIAccount != null) {
            ((Account2) mIAccount).clearAccountPendingNotif();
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
        // Finishes when the account is gone, has no access token, or is inactive.
        if (mIAccount == null || !((Account2) mIAccount).hasAccessToken() || !mIAccount.isActive()) {
            finish();
        }
    }

    @Override
    String getScreenName() {
        return "AccountKeyActivity";
    }
}
