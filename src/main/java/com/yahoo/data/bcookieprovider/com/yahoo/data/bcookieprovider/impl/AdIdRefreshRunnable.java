/*
 * Decides whether the ad id reported by the GooglePlayWrapper refresh needs a new B cookie. Either
 * it forces a B cookie refresh with the new id, or it counts its branch as done at once.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.util.Utils;

class AdIdRefreshRunnable implements Runnable {
    final GooglePlayRefreshCallback callback;
    final String adId;

    AdIdRefreshRunnable(GooglePlayRefreshCallback callback, String adId) {
        this.callback = callback;
        this.adId = adId;
    }

    @Override
    public void run() {
        String currentGpid = callback.runnable.outer.cookieData.advertiserId;

        // Skip the bcookie refresh when the ad id is unchanged, or when it became empty while one was known
        if (adId.equals(currentGpid) || (!Utils.isEmpty(currentGpid) && Utils.isEmpty(adId))) {
            // A skipped branch must still count toward the four. Otherwise refreshTask would never
            // run. Trace: current "x" and new "" skips; current null and new "a" refreshes.
            synchronized (callback.counter) {
                callback.counter[0]++;
                if (callback.counter[0] == 4) {
                    callback.runnable.provider.runAsync(callback.runnable.refreshTask);
                }
            }

            return;
        }

        // The ad id goes into the wrapper before the B cookie refresh, so refreshTask records it
        // and its hash even if only the id changed.
        callback.runnable.wrapper.mAdId = adId;
        callback.runnable.outer.bCookieManager.forceRefresh(new AdIdRefreshCallback(this), adId);
    }
}
