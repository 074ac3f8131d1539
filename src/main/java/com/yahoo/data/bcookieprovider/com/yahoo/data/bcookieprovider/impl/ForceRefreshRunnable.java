/*
 * Starts one force refresh round. It queues the caller's callback, then starts the privacy,
 * GooglePlayWrapper and account identifier refreshes, which share one counter. refreshTask runs
 * when that counter reaches 4.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;

class ForceRefreshRunnable implements Runnable {

    final BCookieProviderImpl outer;
    final BCookieProvider.CompletionCallback callback;
    final BCookieProviderImpl provider;
    final ResultWrapper wrapper;
    final Runnable refreshTask;

    ForceRefreshRunnable(BCookieProviderImpl self, BCookieProvider.CompletionCallback completionCallback, BCookieProviderImpl provider,
                         ResultWrapper wrapper, Runnable task) {
        outer = self;
        callback = completionCallback;
        this.provider = provider;
        this.wrapper = wrapper;
        refreshTask = task;
    }

    @Override
    public void run() {
        if (null != callback) {
            outer.pendingCallbacks.add(callback);
        }

        // A second caller joins the running round instead of starting managers again. Its callback
        // stays in pendingCallbacks until refreshTask answers everyone.
        if (outer.pendingCallbacks.size() > 1) {
            Logger.d(outer.TAG, "Another refresh is coming in while one in ongoing");
            return;
        }

        // The counter is new for each round. Three managers are started but four completions are
        // expected, because the GooglePlayWrapper result splits into ad id and limit-ad-tracking
        // branches.
        final int[] countCheck = new int[1];
        outer.privacyCookieManager.forceRefresh(new PrivacyRefreshCallback(this, countCheck));
        outer.googlePlayHandler.forceRefresh(new GooglePlayRefreshCallback(this, countCheck));
        outer.accountIdentifiersManager.forceRefresh(new AccountIdentifiersRefreshCallback(this, countCheck));
    }
}
