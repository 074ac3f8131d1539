/*
 * Looks up the Google Play advertising ID and limit-ad-tracking flag in a task on this actor and
 * hands them to a callback. When Play services report anything but available, or the lookup throws
 * or yields null, the result keeps an empty ID and a null flag. The ID and the flag are each read
 * in their own try, so a failure reading one still lets the other through. forceRefresh always
 * reports error code 0.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.YAdInfo;
import com.yahoo.data.bcookieprovider.util.Utils;

public class GooglePlayWrapper extends Actor {

    private Context appContext;

    public GooglePlayWrapper(QueueBase base, Context context){
        super("GooglePlayWrapper actor", base);

        // Only the application context is kept, not the context passed in.
        appContext = context.getApplicationContext();
    }

    protected void forceRefresh(final InternalCallback.GPForceRefreshCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // With no callback the lookup is skipped entirely.
                if (callback != null) {
                    YAdInfo adInfo = fetchAdvertisingInfo();
                    callback.onCompleted(0, adInfo.mAdvertiserId, adInfo.mLimitAdTracking);
                }
            }
        });
    }

    private YAdInfo fetchAdvertisingInfo() {
        String advertiserId = "";

        //placeholder to be replaced by advertiserId and limitAdTracking
        YAdInfo advertisingWrapper = new YAdInfo(advertiserId, null);
        Boolean limitAdTracking = null;

        try {
            // isGooglePlayServicesAvailable returns 0 only when services are usable. Any other
            // status returns the placeholder with an empty ID and a null flag.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != 0) {
                //google services not available
                return advertisingWrapper;
            } else {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    Logger.d("BCookieProvider", "Try to refresh google play advertiser id");
                    // getAdvertisingIdInfo is a blocking call. Here it runs inside the task queued
                    // by forceRefresh.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "GP refresh encountered exception : " + e.toString());
                }
                if (adInfo != null) {
                    try {
                        advertiserId = adInfo.getId();
                        Logger.d("BCookieProvider", "Advertiser id retrieved : " + advertiserId);
                    } catch (Throwable t) {
                        Logger.e("BCookieProvider", "Advertiser id retrieval encountered exception : " + t.toString());
                    }
                    try {
                        limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                        Logger.d("BCookieProvider", "Limit ad tracking retrieved : " + limitAdTracking);
                    } catch (Throwable t) {
                        Logger.e("BCookieProvider", "Limit ad tracking retrieval encountered exception : " + t.toString());
                    }
                }
            }
        } catch (Throwable t) {
            //do nothing here, but placing try catch to swallow any uncaught exceptions
        }

        // A null or empty ID is reported as "".
        advertisingWrapper.mAdvertiserId = (Utils.isEmpty(advertiserId))? "" : advertiserId;
        // advertisingWrapper.limitAdTracking may be invalid if advertiserId is empty
        advertisingWrapper.mLimitAdTracking = limitAdTracking;

        return advertisingWrapper;
    }

    protected static final String NA = "NA";
}
