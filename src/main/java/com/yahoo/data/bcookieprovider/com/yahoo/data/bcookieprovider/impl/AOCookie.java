/*
 * Keeps the ao cookie value for this actor and works out ad opt-out flags from it.
 * setCookieWithCallback and forceRefresh each queue their work with runAsync. A force refresh
 * first reads the cookie cached in DiskCache, and CachedCookieCallback then queues a
 * CookieRefreshApplier on this actor to apply it. Both paths end in updateCookieValue, which
 * stores a changed value in memory and on disk and re-parses mAdInterestManagerOptout and
 * mIsOptedOut. The value and flags then go to the caller's callback.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.Properties;

public class AOCookie extends Actor {

    String cookieValue = "";       // ao-cookie value
    /**
     * Null until updateOptOutState first runs, so callbacks can receive null before any non-empty
     * cookie is stored. It becomes "0" when the cookie contains pm=1, otherwise the value of the
     * first pair containing "o=".
     */
    protected String mAdInterestManagerOptout;
    protected boolean mIsOptedOut;
    protected boolean mIsConfigOptedOut;
    /**
     * Set only by a force refresh. It is true when either the Play limit-ad-tracking flag or the
     * config opt-out is true.
     */
    protected boolean mLimitAdTracking;

    DiskCache diskCache; //cached ao-cookie

    AOCookie(QueueBase queueBase, DiskCache cache, Properties properties) {
        super("AOCookie Actor", queueBase);
        diskCache = cache;
        // Only "1" or "true" in any case enables the config opt-out. A missing property defaults
        // to "0" and gives false.
        String temp = properties.getProperty("ConfigOptionTargetingOptOut", "0");
        if (temp.equalsIgnoreCase("1") || temp.equalsIgnoreCase("true")) {
            mIsConfigOptedOut = true;
        } else {
            mIsConfigOptedOut = false;
        }
    }

    /**
     * Method used to notify ao cookie a force refresh is kicked off
     *
     * @param forceRefreshCallback callback which tells the result of this force refresh
     * @param limitAdTracking      google play limit ad tracking result
     * @param adTargetingOptOut    config level ad targeting opt out value
     */
    protected void forceRefresh(
            final InternalCallback.AOCookieForceRefreshCallback forceRefreshCallback,
            final boolean limitAdTracking,
            final boolean adTargetingOptOut) {
        // The task receives this as both owner and cookie. Its fields are read after the disk
        // cache returns.
        runAsync(new ForceRefreshTask(this, this, adTargetingOptOut, limitAdTracking, forceRefreshCallback));
    }

    /**
     * Method used to set an ao cookie back to variable
     *
     * @param newCookie the new AO Cookie
     * @param callback  internal set callback
     */
    protected void setCookieWithCallback(final HttpCookie newCookie, final InternalCallback.InternalAOCookieSetCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isCookieValid = isCookieValid(newCookie);
                if (isCookieValid) {
                    // Only a null cookie reaches here with no value, since isCookieValid accepts
                    // null. It is stored as "o=0".
                    String value = newCookie != null ? newCookie.getValue() : "";
                    // A value without an o pair gets one appended: "b=x" becomes "b=x&o=0". Note
                    // that "pm=1" does not contain "o=", so it is not counted as one.
                    if (!Utils.isEmpty(value) && !value.contains("o=")) {
                        value += "&o=0";
                    } else if (Utils.isEmpty(value)) {
                        value = "o=0";
                    }
                    updateCookieValue(value);
                }

                if (callback != null) {
                    if (isCookieValid) {
                        // Code 0 means the value was accepted and 3 means it was rejected. On 3
                        // the fields are reported unchanged from the last stored cookie.
                        callback.onCompleted(0, cookieValue, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    } else {
                        callback.onCompleted(3, cookieValue, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    }
                }
            }
        });
    }

    /**
     * Method used to check if a cookie is valid or not
     * A null cookie counts as valid; otherwise the cookie's domain and expiry are checked.
     *
     * @param cookie provided cookie
     * @return if the incoming cookie is valid or not
     */
    private boolean isCookieValid(HttpCookie cookie) {
        // a null cookie is accepted
        if (cookie == null) {
            return true;
        }

        if (Utils.checkCookieDomainAndExpiry(cookie)) {
            return true;
        }

        return false;
    }

    private void updateCookieValue(String value) {
        //the value here won't be null or empty
        if (!cookieValue.equals(value)) {
            cookieValue = value;
            diskCache.cacheAOCookie(cookieValue);
            updateOptOutState();
        }
    }

    /**
     * When ao cookie refreshed, need to update the isOptedOut value
     */
    private void updateOptOutState() {
        if (Utils.isEmpty(cookieValue)) {
            return;
        }

        String tempValue = "0";

        // Example: "o=1&pm=1" gives mAdInterestManagerOptout "0" while mIsOptedOut below becomes
        // true.
        if (cookieValue.contains("pm=1")) {
            mAdInterestManagerOptout = tempValue;
        } else {
            // The match uses contains, so a pair such as "ao=2" would also be taken. Example:
            // "x=5&o=1" gives "1". If no pair has a value, the default "0" stands.
            String[] temp = cookieValue.split("&", -1);
            for (int i = 0; i < temp.length; i++) {
                String tempKeyValuePair = temp[i];
                if (tempKeyValuePair.contains("o=")) {
                    String[] tempKeyValue = tempKeyValuePair.split("=", -1);
                    if (tempKeyValue.length >= 2) {
                        tempValue = tempKeyValue[1];
                        break;
                    }
                }
            }
            mAdInterestManagerOptout = tempValue;
        }

        // Any cookie lacking the substring "o=0" counts as opted out, for instance "o=1" or "x=5".
        if (cookieValue.contains("o=0")) {
            mIsOptedOut = false;
        } else {
            mIsOptedOut = true;
        }
    }

    static class ForceRefreshTask implements Runnable {

        final AOCookie owner;
        final boolean configOptedOut;
        final boolean limitAdTracking;
        final InternalCallback.AOCookieForceRefreshCallback callback;
        final AOCookie cookie;

        ForceRefreshTask(final AOCookie owner, final AOCookie cookie, final boolean configOutOut, final boolean advertiserOut, final InternalCallback.AOCookieForceRefreshCallback callback) {
            this.owner = owner;
            this.cookie = cookie;
            configOptedOut = configOutOut;
            limitAdTracking = advertiserOut;
            this.callback = callback;
        }

        @Override
        public void run() {
            Logger.d("BCookieProvider", "AOCookie force refresh is triggered");
            // The refresh continues in CachedCookieCallback once the disk cache answers.
            owner.diskCache.getCachedAOCookie(new AOCookie.CachedCookieCallback(this));
        }
    }

    static class CachedCookieCallback implements InternalCallback.DiskCacheRetrivalCallback {

        final ForceRefreshTask task;

        CachedCookieCallback(final ForceRefreshTask task) {
            this.task = task;
        }

        @Override
        public void onCompleted(int errorCode, final String cookieValue) {
            // The cached string, possibly empty, is passed on whatever errorCode is. It is applied
            // as a new task on the AOCookie actor rather than inside the disk callback.
            task.cookie.runAsync(new CookieRefreshApplier(this, cookieValue));
        }
    }

    static class CookieRefreshApplier implements Runnable {

        final CachedCookieCallback owner;
        final String cookieValue;

        CookieRefreshApplier(final CachedCookieCallback owner, final String value) {
            this.owner = owner;
            this.cookieValue = value;
        }

        @Override
        public void run() {
            Logger.d("BCookieProvider", "ao cookie force refresh got triggered");
            final ForceRefreshTask task = owner.task;
            // Each force refresh replaces the config opt-out read from properties in the
            // constructor.
            task.owner.mIsConfigOptedOut = task.configOptedOut;
            task.owner.mLimitAdTracking = task.limitAdTracking || task.owner.mIsConfigOptedOut;

            String value;
            // Example: if the cached value is empty and limitAdTracking is false but config
            // opt-out is true, mLimitAdTracking is true and the stored value becomes "o=1&pm=1". A
            // cached value without pm=1 is kept as is.
            if (Utils.isEmpty(cookieValue) || cookieValue.contains("pm=1")) {
                if (owner.task.owner.mLimitAdTracking) {
                    value = "o=1&pm=1";
                } else {
                    value = "o=0&pm=1";
                }
            } else {
                value = cookieValue;
            }

            task.owner.updateCookieValue(value);

            if (task.callback != null) {
                // A force refresh always reports code 0 with the values now stored.
                task.callback.onCompleted(0, task.owner.cookieValue, task.owner.mAdInterestManagerOptout, task.owner.mIsOptedOut, task.owner.mIsConfigOptedOut);
            }
        }
    }
}
