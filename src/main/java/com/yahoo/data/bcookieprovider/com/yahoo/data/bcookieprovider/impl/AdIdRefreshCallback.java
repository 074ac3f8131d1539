/*
 * Takes the result of the B cookie force refresh that AdIdRefreshRunnable starts after the ad id
 * changed. It copies the new B cookie, the hashed ids and the bcookie source into the round's
 * ResultWrapper, then counts one of the round's four completions.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

class AdIdRefreshCallback implements InternalCallback.BCookieForceRefreshCallback {
    final AdIdRefreshRunnable runnable;


    AdIdRefreshCallback(AdIdRefreshRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(int err, String newCookieValue, String hashedDeviceId, String hashedAndroidId, String hashedMacAddress, int bcookieSource) {
        // Every value is stored as returned. Where refreshTask finds the B cookie equal to the
        // current one, it keeps the current cookie.
        runnable.callback.runnable.wrapper.mBCookie = Utils.generateHTTPCookieObject("B", newCookieValue, Constants.ONE_YR_SECONDS);
        runnable.callback.runnable.wrapper.mAndroidId = hashedAndroidId;
        runnable.callback.runnable.wrapper.mDI = hashedDeviceId;
        runnable.callback.runnable.wrapper.mHashedMacAddress = hashedMacAddress;
        runnable.callback.runnable.wrapper.mBCookieSource = bcookieSource;

        Logger.d(BCookieProviderImpl.TAG, "BCookie force refresh callback triggered");
        // The counter is reached through two hops, GooglePlayRefreshCallback to
        // ForceRefreshRunnable, so it is the same array as that of the other branches.
        synchronized (runnable.callback.counter) {
            runnable.callback.counter[0]++;

            if (runnable.callback.counter[0] == 4) {
                runnable.callback.runnable.provider.runAsync(runnable.callback.runnable.refreshTask);
            }
        }
    }
}
