/*
 * Starts a forced refresh as a task queued on the PrivacyCookie. It asks the owner's disk cache
 * for the stored domains and passes a DomainsLoadedCallback that holds this task. That lets the
 * later ApplyDomainsTask reach owner, cookie and callback.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

class DomainsRefreshTask implements Runnable {
    DomainsRefreshTask(PrivacyCookie owner, PrivacyCookie cookie, InternalCallback.PrivacyCookieChangeCallback callback) {
        this.owner = owner;
        this.cookie = cookie;
        this.callback = callback;
    }

    public void run() {
        Logger.d("BCookieProvider", "Privacy Cookie force refresh is triggered");

        owner.mDiskCache.getCachedDoamins(new DomainsLoadedCallback(this));
    }

    final PrivacyCookie owner;
    /**
     * The PrivacyCookie that queues the follow-up ApplyDomainsTask; forceRefresh passes the same
     * object here as for owner.
     */
    final PrivacyCookie cookie;
    /**
     * May be null; ApplyDomainsTask then updates state without reporting.
     */
    final InternalCallback.PrivacyCookieChangeCallback callback;
}
