/*
 * Takes the result of an AO cookie force refresh started by LimitAdTrackingRefreshRunnable and
 * copies the AO cookie, AIM and both opt-out flags into the round's ResultWrapper. It then counts
 * as one of the four completions that a force refresh round waits for.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

class AOCookieRefreshCallback implements InternalCallback.AOCookieForceRefreshCallback {

    final LimitAdTrackingRefreshRunnable runnable;

    AOCookieRefreshCallback(LimitAdTrackingRefreshRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(int err, String newCookieValue, String aim, boolean optOut, boolean configOptOut) {
        // The err code is not looked at, so whatever value comes back is wrapped in an HttpCookie
        // named AO and stored.
        runnable.callback.runnable.wrapper.mAOCookie = Utils.generateHTTPCookieObject("AO", newCookieValue, Constants.ONE_YR_SECONDS);
        runnable.callback.runnable.wrapper.mAIM = aim;
        runnable.callback.runnable.wrapper.mOptout = optOut;
        runnable.callback.runnable.wrapper.mConfigOptout = configOptOut;

        Logger.d(BCookieProviderImpl.TAG, "AOCookie force refresh callback triggered");
        // The counter array is shared by every branch of one round, so the increment and the test
        // run under its lock. Only the branch that moves it to 4 schedules refreshTask.
        synchronized (runnable.callback.counter) {
            runnable.callback.counter[0]++;

            if (runnable.callback.counter[0] == 4) {
                runnable.callback.runnable.provider.runAsync(runnable.callback.runnable.refreshTask);
            }
        }
    }
}
