package com.quatador.mobile.privacy;

import android.content.Context;

/**
 * Stores the fetched trap response, then refreshes the consent record with the guc it holds.
 */
class GdprCheckCallback extends PrivacyTrapsManager.TrapResultHandler {
    final GdprCheckRunnable runnable;

    GdprCheckCallback(GdprCheckRunnable runnable, PrivacyTrapsManager manager, IPrivacyAccount account) {
        super(manager, account);
        this.runnable = runnable;
    }

    @Override
    void onSuccess(Context context, PrivacyTrapsManager.Response response) {
        // keep the guc and the trap, so the refresh below is answered without a second fetch
        runnable.manager.applyTrapResponse(account, response);
        runnable.manager.storeTrapResponse(account, response);
        // refresh the consent record after the trap was fetched
        runnable.manager.refreshConsentWithRetry(account); // this is on background thread

        // report the GDPR status
        if (runnable.callback != null) {
            // Read after the refresh, so it reflects the newly fetched record when that refresh
            // succeeded.
            boolean isGdpr = PrivacyStorage.isGdprJurisdiction(context, account);
            runnable.callback.success(isGdpr);
        }
    }

    @Override
    void onFailure(Context context, Exception ex) {
        // if failed to fetch trap, trigger error
        if (runnable.callback != null) {
            runnable.callback.failure(ex);
        }
    }
}
