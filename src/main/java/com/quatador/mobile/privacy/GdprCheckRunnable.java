package com.quatador.mobile.privacy;

/**
 * Resolves the GDPR status for isGDPR. The callback may be null.
 */
class GdprCheckRunnable implements Runnable {
    final PrivacyTrapsManager manager;
    final IPrivacyAccount account;
    final GDPRStatusCallback callback;

    GdprCheckRunnable(PrivacyTrapsManager manager, IPrivacyAccount account, GDPRStatusCallback callback) {
        this.manager = manager;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void run() {
        // do a check if GUC record has not expired
        if (manager.hasValidCachedTrap(account)) {
            // refresh the consent record
            manager.refreshConsentWithRetry(account); // this is on background thread

            // report the GDPR status
            if (callback != null) {
                boolean isGdpr = PrivacyStorage.isGdprJurisdiction(manager.appContext, account);
                callback.success(isGdpr);
            }
        } else {
            // Work continues in GdprCheckCallback on the executor thread. run() returns before the
            // fetch finishes.
            GdprCheckCallback fetchTrapCallback = new GdprCheckCallback(this, manager, account);
            // fetch trap from server
            manager.fetchTrapInBackground(account, null, fetchTrapCallback);
        }
    }
}
