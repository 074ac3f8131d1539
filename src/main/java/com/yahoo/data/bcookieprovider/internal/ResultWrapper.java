/*
 * Mutable holder for the provider's results: values and HttpCookie objects for the B, AO and OOC
 * cookies, device and ad identifiers, and opt-out flags. Boolean fields start as null; primitive
 * fields start as false or 0.
 */
package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.List;

public class ResultWrapper {
    public String mBCookieValue;
    public HttpCookie mBCookie;
    public String mAIM;
    public String mDI;
    public String mAdId;
    public String mAndroidId;
    public String mHashedMacAddress;
    public int mBCookieSource;
    public Boolean mOptout;
    public Boolean mConfigOptout;
    public HttpCookie mAOCookie;
    public String mAOCookieValue;
    public Boolean mLimitAdTracking;
    public String mOOCCookie;
    public List<HttpCookie> mOOCCookieList;
    public boolean mIsBCookieSet;
    public boolean mIsAOCookieSet;
}
