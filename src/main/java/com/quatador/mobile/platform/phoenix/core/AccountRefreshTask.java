/*
 * Runs one background pass over all signed-in accounts, choosing its work from the advertising-id
 * check. If the privacy manager reports a changed ID, it renews each active account's token when
 * needed and reports the change for each account. Otherwise, unless an account refresh is already
 * running, it fetches traps and consent for each active account. Both branches end with a call for
 * null, covering the case tied to no account. The caller passes a Context as the first execute
 * argument, and the optional listener runs on the main thread once the pass ends.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.AsyncTask;

import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;

class AccountRefreshTask extends AsyncTask<Object, Void, Void> {

    interface CompletionListener {
        void onComplete();
    }

    /**
     * May be null, in which case onPostExecute does nothing.
     */
    private CompletionListener listener;

    AccountRefreshTask(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected Void doInBackground(Object... targets) {
        // targets[0] must be a Context; a call with no arguments or another type throws here on
        // the worker thread.
        Context context = (Context) targets[0];
        IPrivacyTrapsManager manager = PrivacyTrapsManager.with(context);
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        Set<IAccount> accounts = AuthManager.getInstance(context).getAllAccounts();

        if (manager.isGpAdsIdChanged()) {
            PhoenixAnalytics.getInstance().logEvent("phnx_gp_ads_id_is_changed", null);
            for (AccountSession account : (Set<AccountSession>) (Set) accounts) {
                if (account.isActive()) {
                    // Waits for a token refresh only when the session expires within 60 seconds
                    // (TimeUnit.MINUTES.toSeconds(1)), so the privacy call below sees a current
                    // token.
                    account.awaitRefreshIfExpiresWithin(context, TimeUnit.MINUTES.toSeconds(1));
                    manager.onGpAdsIdChanged(authManager.getTrapRetriever().toPrivacyAccount(account));
                }
            }
            // This null call is made only after every active account has been handled.
            manager.onGpAdsIdChanged(null);
            PhoenixAnalytics.getInstance().logEvent("phnx_gp_ads_id_change_is_handled", null);
        } else if (!authManager.getAccountRefreshState().isRefreshing()) {
            for (AccountSession account : (Set<AccountSession>) (Set) accounts) {
                if (account.isActive()) {
                    account.awaitRefreshIfExpiresWithin(context, TimeUnit.MINUTES.toSeconds(1));
                    authManager.getTrapRetriever().fetchTrapAndConsent(context, account);
                }
            }
            authManager.getTrapRetriever().fetchTrapAndConsent(context, null);
        }
        return null;
    }
}
