/*
 * Keeps the latest cookie data from a BCookieProvider and writes a WV cookie, plus AO and B
 * cookies when present, into the platform CookieManager for a fixed domain. Every state change and
 * cookie write runs inside a Runnable passed to runAsync. onCookieChanged stores new data and,
 * only while enabled, triggers attachCookies. The WV string is rebuilt only when the id, its
 * source or the ad-tracking flag changes. The app name, version and id it embeds are static and
 * shared by all instances.
 */
package com.yahoo.uda.yi13n.impl;

import android.webkit.CookieManager;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Date;

public class I13NJSBridge extends Actor implements BCookieProvider.OnCookieChangeObserver
{
    public static final String NAME = "I13NJS";
    public static final String TAG = "I13NJSBridge";
    public static final int WV_COOKIE_VERSION = 1;

    /**
     * Last built WV cookie string, returned unchanged while isWVCookieRefreshNeeded reports no
     * change.
     */
    protected String mWVCookie = "";
    protected CookieData mCookieData;

    private static String appName = "";
    private static String appVersion = "";
    private static long appId;

    /**
     * Id, WV source code and ad-tracking flag used for the last WV build; isWVCookieRefreshNeeded
     * compares the current cookie data against these.
     */
    private String cookieId = "";
    private int cookieSource = -1;
    private boolean limitAdTracking;
    private boolean enabled = false;

    protected I13NJSBridge(QueueBase queue, String name)
    {
        super(name, queue);
    }

    protected void attachCookies(final YI13N.CompletionCallback callback)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                String wvCookieValue = constructWVCookie();
                long now = System.currentTimeMillis();
                // expires in one (average Gregorian) year
                Date expiryDate = new Date(now + 31556952000L);
                CookieManager cm = CookieManager.getInstance();
                // WV is written with Secure and HttpOnly, while AO and B below carry only the
                // expiry. AO and B are skipped when there is no cookie data, no cookie object or
                // an empty value.
                cm.setCookie(".yahoo.com", "WV=" + wvCookieValue + "; Secure; HttpOnly; Expires=" + expiryDate);

                String aoCookieValue;
                CookieData curCookie = I13NJSBridge.this.mCookieData;
                if (curCookie != null)
                {
                    if (curCookie.aoCookie != null)
                    {
                        aoCookieValue = curCookie.aoCookie.getValue();
                        if (!Utils.isEmpty(aoCookieValue))
                        {
                            cm.setCookie(".yahoo.com", "AO=" + aoCookieValue + "; Expires=" + expiryDate);
                        }
                    }
                    if (curCookie.bCookie != null)
                    {
                        String bCookieValue = curCookie.bCookie.getValue();
                        if (!Utils.isEmpty(bCookieValue))
                        {
                            cm.setCookie(".yahoo.com", "B=" + bCookieValue + "; Expires=" + expiryDate);
                        }
                    }
                }

                // The callback, if given, receives 0 after the writes; onCookieChanged passes
                // null.
                if (callback != null)
                    callback.onCompleted(0);
            }
        });
    }

    protected String constructWVCookie()
    {
        // With no cookie data, or when none of the compared values changed, the previous string is
        // returned as is. A setAppInfo call alone therefore does not change the cookie until the
        // id, source or flag changes.
        if (this.mCookieData != null && isWVCookieRefreshNeeded())
        {
            String bCookieValue = "";
            int cookieSource = -1;

            // map the B cookie source to the id used and its WV source code
            switch (this.mCookieData.bCookieSource)
            {
                case 4:
                {
                    bCookieValue = this.mCookieData.advertiserId;
                    cookieSource = 0;
                    break;
                }

                case 2:
                {
                    bCookieValue = this.mCookieData.androidId;
                    cookieSource = 2;
                    break;
                }

                case 3:
                {
                    bCookieValue = this.mCookieData.deviceId;
                    cookieSource = 4;
                    break;
                }
            }

            // A null limitAdTracking counts as false. Sources other than 4, 2 and 3 leave an empty
            // id and source -1, which is written as an empty field.
            boolean restrictAdTracking = this.mCookieData.limitAdTracking != null ? this.mCookieData.limitAdTracking : false;

            this.cookieId = bCookieValue;
            this.cookieSource = cookieSource;
            this.limitAdTracking = restrictAdTracking;

            // version:seconds:appId:appName:appVersion:id:idSource:limitAdTracking
            this.mWVCookie = WV_COOKIE_VERSION + ":" + (System.currentTimeMillis() / 1000) + ":" + appId + ":" + appName
                    + ":" + appVersion + ":" + bCookieValue + ":" + (cookieSource != -1 ? cookieSource : "") + ":"
                    + (restrictAdTracking ? "1" : "0");
        }

        // Example: app id 42, name app, version 2.0, source 2 with android id abc, flag false, at
        // 1000 seconds gives 1:1000:42:app:2.0:abc:2:0. Seconds are the milliseconds divided by
        // 1000, truncated.
        return this.mWVCookie;
    }

    protected void enable(final boolean enabled)
    {
        // Only onCookieChanged reads this flag; direct attachCookies calls write cookies
        // regardless of it.
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                I13NJSBridge.this.enabled = enabled;
            }
        });
    }

    protected boolean isWVCookieRefreshNeeded()
    {
        if (this.mCookieData != null)
        {
            String bCookieValue = "";
            int bCookieSource = -1;

            // This mapping of source to id and WV source code must match the one in
            // constructWVCookie, or the comparison below would report false changes or miss real
            // ones.
            switch (this.mCookieData.bCookieSource)
            {
                case 4:
                {
                    bCookieValue = this.mCookieData.advertiserId;
                    bCookieSource = 0;
                    break;
                }
                case 2:
                {
                    bCookieValue = this.mCookieData.androidId;
                    bCookieSource = 2;
                    break;
                }
                case 3:
                {
                    bCookieValue = this.mCookieData.deviceId;
                    bCookieSource = 4;
                    break;
                }
            }

            boolean restrictAdTracking = this.mCookieData.limitAdTracking != null ? this.mCookieData.limitAdTracking : false;
            if (this.limitAdTracking != restrictAdTracking || !this.cookieId.equals(bCookieValue) || this.cookieSource != bCookieSource)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCookieChanged(final BCookieProvider bCookieProvider, final CookieData cookieData)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // A null cookieData keeps the previously stored data, and cookies are still
                // reattached from it when enabled.
                if (cookieData != null)
                {
                    I13NJSBridge.this.mCookieData = cookieData;
                }

                if (!I13NJSBridge.this.enabled)
                {
                    return;
                }
                attachCookies(null);
            }
        });
    }

    protected void setAppInfo(final String name, final String version, final long id)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty name or version leaves the earlier value in place, but the id is always
                // overwritten, even with 0. The fields are static, so every instance sees the
                // latest values.
                if (!Utils.isEmpty(name))
                {
                    appName = name;
                }
                if (!Utils.isEmpty(version))
                {
                    appVersion = version;
                }
                appId = id;
            }
        });
    }
}
