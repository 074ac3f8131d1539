/*
 * Receives the outcome of one account trap fetch and applies it through the retriever's handler,
 * so pendingUserNames and the account are only changed there. Either outcome clears the user's
 * pending mark, which lets a later fetch for that user start.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.util.Date;

class AccountTrapsCallback implements TrapFetchTask.TrapFetchCallback {
    final TrapRetriever owner;
    final String username;
    final AccountSession account;

    AccountTrapsCallback(TrapRetriever owner, String username, AccountSession account) {
        this.owner = owner;
        this.username = username;
        this.account = account;
    }

    @Override
    public void onSuccess(final TrapConfig trapConfig) {
        // The result arrives on the fetch worker thread, and posting moves the update onto the
        // owner's handler.
        owner.handler.post(() -> {
            owner.pendingUserNames.remove(username);
            account.setAccountTraps(trapConfig);
            PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_account_fetch_success", null);
        });
    }

    @Override
    public void onError(final int error) {
        owner.handler.post(() -> {
            owner.pendingUserNames.remove(username);
            //delay the next check to avoid API calls on every UI refresh
            Date nextTrapCheckDate = new Date(System.currentTimeMillis() + TrapConfig.oneHourMillis);
            account.setAccountTrapsCheckTime(nextTrapCheckDate.getTime());
            PhoenixAnalytics.getInstance().logErrorCode("phnx_trap_retrieval_account_fetch_failure", error, "fetch account traps api call failed");
        });
    }
}
