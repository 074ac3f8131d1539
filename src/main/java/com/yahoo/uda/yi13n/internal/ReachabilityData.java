/*
 * Immutable snapshot of network state: carrier, mobile country and network codes, radio
 * technology, connection type, and whether the network and Wi-Fi are reachable.
 */
package com.yahoo.uda.yi13n.internal;

public class ReachabilityData extends DataCapsuleBase{
    public final String mCarrier;
    public final String mMobileCountryCode;
    public final String mMobileNetworkCode;
    public final String mCurrentRadioAccessTechnology;
    public final String mConnectionType;
    public final boolean mIsNetworkReachable;
    public final boolean mIsWifiReachable;

    /**
     * Default record: empty strings and both reachability flags false.
     */
    public ReachabilityData() {
        mCarrier = "";
        mMobileCountryCode = "";
        mMobileNetworkCode = "";
        mCurrentRadioAccessTechnology = "";
        mConnectionType = "";
        mIsNetworkReachable = false;
        mIsWifiReachable = false;
    }

    /**
     * Stores every argument as given, without empty or null handling. Five String parameters in a
     * row mean a swapped pair still compiles.
     */
    public ReachabilityData(String carrier, String mcc, String mnc, String currentRadioAccessTechnology, String connectionType, boolean isNetworkReachable, boolean isWifiReachable)
    {
        mCarrier = carrier;
        mMobileCountryCode = mcc;
        mMobileNetworkCode = mnc;
        mCurrentRadioAccessTechnology = currentRadioAccessTechnology;
        mConnectionType = connectionType;
        mIsNetworkReachable = isNetworkReachable;
        mIsWifiReachable = isWifiReachable;
    }
}
