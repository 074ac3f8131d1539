package com.yahoo.data.bcookieprovider.internal;

/**
 * The advertising id of the device and whether the user limited ad tracking (null when unknown).
 */
public class YAdInfo {

    public String mAdvertiserId;
    public Boolean mLimitAdTracking;

    public YAdInfo(String advertiserId, Boolean limitAdTracking) {
        mAdvertiserId = advertiserId;
        mLimitAdTracking = limitAdTracking;
    }
}
