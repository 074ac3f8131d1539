package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.quatador.mobile.privacy.TrapsCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches privacy traps through the privacy SDK and account traps through TrapFetchTask.
 * pendingUserNames is only read or changed in tasks posted to the main-looper handler, so it needs
 * no locking.
 */
class TrapRetriever {

    @VisibleForTesting
    Handler handler = new Handler(Looper.getMainLooper());
    @VisibleForTesting
    Set<String> pendingUserNames = new HashSet<>();

    /**
     * Get IPrivacyAccount instance from IAccount. Null instance will be returned
     * if the given account instance is invalid.
     *
     * @param account acocunt instance
     * @return IPrivacyAccount instance
     */
    IPrivacyAccount toPrivacyAccount(final IAccount account) {
        // A non-null account must be an AccountSession or the cast throws. An account without an
        // identity access token gives null.
        if (account == null || TextUtils.isEmpty(((AccountSession) account).getIdentityAccessToken())) {
            return null;
        }
        return account;
    }

    /**
     * Fetch privacy traps provided by sdk.
     * If a trap is available, a trap broadcast is sent.
     *
     * @param context            applications context
     * @param privacyAccount     IPrivacyAccount instance
     * @param currentAccount     account whose user name is added to the trap broadcast
     */
    void fetchPrivacyTrap(final Context context, final IPrivacyAccount privacyAccount, final IAccount currentAccount) {
        //Shared by the start, success and failure events
        final Map<String, Object> params = PhoenixAnalytics.putLocale(null);
        // The start, success and failure events share one params map, so all three carry the
        // locale. The callbacks add p_code, p_msg or p_e_msg to it.
        PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_privacy_fetch_start", params);

        TrapsCallback trapsCallback = new TrapsCallback() {
            @Override
            public void success(Uri trapHandlerUrl) {
                //Valid trapHandlerUrl in success callback means trap is available to use
                if (trapHandlerUrl != null && !Uri.EMPTY.equals(trapHandlerUrl)) {
                    TrapBroadcastBuilder builder = new TrapBroadcastBuilder();
                    // Without a current account, the broadcast is sent with no username extra.
                    if (currentAccount != null) {
                        builder.setUserName(currentAccount.getUserName());
                    }
                    params.put("p_code", 0);
                    params.put("p_msg", "Valid URI Fetched");
                    // A local broadcast only reaches receivers registered in this app's process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(builder.buildIntent());
                } else {
                    //  p_code=1 => empty-uri
                    params.put("p_code", 1);
                    params.put("p_msg", "Empty URI Fetched");
                }
                //This will be used for success invocations
                PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_privacy_fetch_success", params);
            }

            @Override
            public void failure(Exception e) {
                //This will be used for failure invocations
                params.put("p_e_msg", e.getMessage());
                PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_privacy_fetch_failure", params);
            }
        };

        final Map<String, String> trapParams = buildTrapParams(context);

        IPrivacyTrapsManager trapsManager = PrivacyTrapsManager.with(context);
        trapsManager.fetchTrap(privacyAccount, trapParams, trapsCallback);
    }

    Uri getTrapUri(AccountSession session) {
        TrapConfig trapConfig = session.getAccountTraps();
        if (trapConfig != null && !trapConfig.getTraps().isEmpty()) {
            // Only the handler URL of the first trap is used.
            TrapConfig.Trap trap = trapConfig.getTraps().get(0);
            return Uri.parse(trap.getHandlerUrl());
        }
        return null;
    }

    /**
     * Fetch traps provided by account, if the last check has expired and
     * no fetch for the same user is pending.
     *
     * @param context        applications context
     * @param accountSession instance of account for which traps has to be fetched
     */
    void fetchAccountTraps(final Context context, final AccountSession accountSession) {
        // The pending check and the add run together on the main looper, so two calls for one user
        // cannot both start a fetch. AccountTrapsCallback removes the name on success or error.
        handler.post(() -> {
            final String userName = accountSession.getUserName();
            // Nothing happens while the last check is still valid or a fetch for this user is
            // already in flight.
            if (accountSession.isAccountTrapsCheckExpired() && !pendingUserNames.contains(userName)) {
                PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_account_fetch_start", null);
                pendingUserNames.add(userName);

                TrapFetchTask task = new TrapFetchTask(new AccountTrapsCallback(TrapRetriever.this, userName, accountSession));
                task.execute(context, userName);
            }
        });
    }

    /**
     * Build params required for the trap webview
     *
     * @param context applications context
     */
    @NonNull
    @VisibleForTesting
    Map<String, String> buildTrapParams(final Context context) {
        Map<String, String> params = new HashMap<>();
        // The sign-in URL is the mobile exchange URL with "/signIn" appended.
        params.put("signInUrl", BaseWebViewActivity.getMobileExchangeUrl(context) + "/signIn");
        params.put("doneUrl", BaseWebViewActivity.getDismissUrl(context));
        return params;
    }

    /**
     * Dismiss the trap for the given user
     *
     * @param context           applications context
     * @param dismissActionData json data formed in webview when dismiss-action is requested
     */
    void dismissTrap(final Context context, final String user, final Map<String, String> dismissActionData) {
        IAccount iAccount = AuthManager.getInstance(context).getAccount(user);
        // privacyAccount is null when the user is unknown or has no identity token, and it is
        // handed to the SDK as is.
        IPrivacyAccount privacyAccount = toPrivacyAccount(iAccount);

        PrivacyTrapsManager.with(context).onDismissTrap(privacyAccount, dismissActionData);
    }

    static class TrapBroadcastBuilder {
        private String username;

        public TrapBroadcastBuilder setUserName(String username) {
            this.username = username;
            return this;
        }

        public Intent buildIntent() {
            Intent intent = new Intent("com.quatador.mobile.phoenix.trap");
            // A null, empty or whitespace-only username adds no extra.
            if (username != null && username.trim().length() != 0) {
                intent.putExtra("username", username);
            }
            return intent;
        }
    }

    /**
     * Fetch traps eagerly for current account, then fetch the consent record.
     * @param context apps context
     * @param currentAccount account to use for fetching traps
     */
    void fetchTrapAndConsent(final Context context, final IAccount currentAccount) {
        IPrivacyAccount account = toPrivacyAccount(currentAccount);
        Map<String, String> params = buildTrapParams(context);
        IPrivacyTrapsManager manager = PrivacyTrapsManager.with(context);
        manager.fetchTrap(account, params, new TrapsCallback() {
            @Override
            public void success(@Nullable Uri trap) {
                // The consent record is fetched only after the trap fetch succeeds. A failed trap
                // fetch skips it.
                manager.fetchConsentRecord(account, false);
            }
            @Override
            public void failure(Exception e) {

            }
        });

    }
}
