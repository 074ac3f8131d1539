/*
 * Splits the GooglePlayWrapper refresh result into two queued steps: one for the ad id and one for
 * limit ad tracking. Each step counts itself toward the round.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

class GooglePlayRefreshCallback implements InternalCallback.GPForceRefreshCallback {

    final ForceRefreshRunnable runnable;
    final int[] counter;

    GooglePlayRefreshCallback(ForceRefreshRunnable runnable, int[] count) {
        this.runnable = runnable;
        counter = count;
    }

    @Override
    public void onCompleted(int err, String adId, Boolean limitAdTracking) {
        Logger.d(BCookieProviderImpl.TAG, "GP force refresh callback triggered");
        // Nothing is counted here. Each of the two runnables adds one count, so this manager
        // supplies two of the four.
        runnable.provider.runAsync(new AdIdRefreshRunnable(this, adId));
        runnable.provider.runAsync(new LimitAdTrackingRefreshRunnable(this, limitAdTracking));


    }
}
