/*
 * Decides whether limit ad tracking or the config opt-out needs a forced AO cookie refresh. It
 * either counts its branch done at once or hands off to AOCookieRefreshCallback.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

class LimitAdTrackingRefreshRunnable implements Runnable {

    final GooglePlayRefreshCallback callback;
    final Boolean newLimit;

    LimitAdTrackingRefreshRunnable(GooglePlayRefreshCallback callback, Boolean newLimit) {
        this.callback = callback;
        this.newLimit = newLimit;
    }

    @Override
    public void run() {
        String optOutValue = callback.runnable.outer.config.getProperty("ConfigOptionTargetingOptOut", "0");
        boolean configOptedOut;
        if (optOutValue.equalsIgnoreCase("1") || optOutValue.equalsIgnoreCase("true")) {
            configOptedOut = true;
        } else {
            configOptedOut = false;
        }

        Boolean currentLmt = callback.runnable.outer.cookieData.limitAdTracking;
        // Skipped only when a value is already known, the new one is equal or null, and config
        // opt-out is off. Trace: current false, new null and config "0" skips; the same with
        // config "1" refreshes.
        if (null != currentLmt && (currentLmt.equals(newLimit) || null == newLimit) && !configOptedOut) {
            synchronized (callback.counter) {
                callback.counter[0]++;

                if (callback.counter[0] == 4) {
                    callback.runnable.provider.runAsync(callback.runnable.refreshTask);
                }
            }

            return;
        }

        // A null newLimit is sent and recorded as false.
        boolean value = false;
        if (null != newLimit) {
            value = newLimit;
        }

        callback.runnable.wrapper.mLimitAdTracking = value;
        callback.runnable.outer.aoCookieManager.forceRefresh(new AOCookieRefreshCallback(this), value, configOptedOut);
    }
}
