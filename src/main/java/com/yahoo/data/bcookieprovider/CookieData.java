package com.yahoo.data.bcookieprovider;

import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;

/**
 * Holds all cookies and associate device IDs
 */
public class CookieData {
    /**
     * The aoCookie this holds, may be null
     */
    public final HttpCookie aoCookie;
    /**
     * The bCookie this holds, may be null
     */
    public final HttpCookie bCookie;
    /**
     * Whether the user is opted out, may be null
     */
    public final Boolean isOptedOut;
    /**
     * The value of the ad interest manager as a string, may be null
     */
    public final String adInterestManagerValue;
    /**
     * The value of Limit Ad Tracking setting, may be null
     */
    public final Boolean limitAdTracking;
    /**
     * The value of Advertiser ID in the device, may be null
     */
    public final String advertiserId;
    /**
     * The value of android ID in the device, may be null
     */
    public final String androidId;
    /**
     * The hashed MAC Address, may be null
     */
    public final String hashedMacAddress;
    /**
     * The source of the b cookie, UUID, ADVertiser ID, or ANDROID ID, etc
     */
    public final int bCookieSource;
    /**
     * The value of the setting to OptOut given in configuration as a Boolean
     */
    public final Boolean isConfigOptedOut;
    /**
     * Hashed Advertiser ID
     */
    public final String hashedAdvertiserId;
    /**
     * Hashed Android ID
     */
    public final String hashedAndroidId;
    /**
     * Device Identifier, the hashed Advertiser ID when one is set
     */
    public final String deviceId;
    /**
     * GUID of the user
     */
    public final String guid;
    /**
     * ELSID value
     */
    public final String elsid;
    /**
     * eSID value
     */
    public final String eSID;
    /**
     * GUCookie String
     */
    public final String gucCookie;
    /**
     * OOCCookie String
     */
    public final String oocCookie;

    /**
     * CookieStore containing the cookies of this data
     */
    public final CookieStore cookieStore;
    // Empty singletons used by other class
    public static final CookieStore EMPTY_COOKIE_STORE = new CookieManager().getCookieStore();
    /**
     * Fields without a value are set to this constant rather than null.
     */
    public static final String EMPTY_STRING="";

    /**
     * Constructor to create a CookieData object
     * @param bCookie the B Cookie
     * @param aoCookie the AO Cookie
     * @param isOptedOut is this user opted out currently
     * @param adInterestManagerValue the value of the ads manager value
     * @param limitAdTracking is the setting of limit ad tracking set in this phone
     * @param advertiserId the advertiser ID
     * @param androidId the android ID of this phone
     * @param bCookieSource the source of the bCookie
     * @param isConfigOptedOut whether configuration has opted out
     * @param hashedMacAddress the hashed MAC address of this phone
     */
    public CookieData(HttpCookie bCookie, HttpCookie aoCookie, Boolean isOptedOut, String adInterestManagerValue,
               Boolean limitAdTracking, String advertiserId, String hashedAdvertiserId,
               String androidId, String hashedAndroidId, String deviceId, int bCookieSource, Boolean isConfigOptedOut, String hashedMacAddress){
        this.bCookie=bCookie;
        this.aoCookie=aoCookie;
        this.isOptedOut = isOptedOut;
        this.adInterestManagerValue =adInterestManagerValue;
        this.limitAdTracking =limitAdTracking;
        this.advertiserId = advertiserId;
        this.hashedAdvertiserId = hashedAdvertiserId;
        this.androidId = androidId;
        this.hashedAndroidId = hashedAndroidId;
        this.bCookieSource = bCookieSource;
        this.isConfigOptedOut = isConfigOptedOut;
        this.hashedMacAddress = hashedMacAddress;
        // A non-empty hashedAdvertiserId overrides the deviceId argument. Only when it is null or
        // empty is deviceId used.
        if ( ! Utils.isEmpty(hashedAdvertiserId) ) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }

        // This constructor never leaves guid, elsid or eSID null, so their isReady checks always
        // pass. gucCookie and oocCookie are empty as well.
        this.guid=EMPTY_STRING;
        this.elsid=EMPTY_STRING;
        this.eSID=EMPTY_STRING;
        this.gucCookie=EMPTY_STRING;
        this.oocCookie=EMPTY_STRING;
        // Every CookieData built by this constructor or the blank one shares EMPTY_COOKIE_STORE,
        // so a cookie added to that store shows up in all of them.
        this.cookieStore = EMPTY_COOKIE_STORE;
    }

    /**
     * Constructor to create a CookieData object
     * @param bCookie the B Cookie
     * @param aoCookie the AO Cookie
     * @param isOptedOut is this user opted out currently
     * @param adInterestManagerValue the value of the ads manager value
     * @param limitAdTracking is the setting of limit ad tracking set in this phone
     * @param advertiserId the advertiser ID
     * @param androidId the android ID of this phone
     * @param bCookieSource the source of the bCookie
     * @param isConfigOptedOut whether configuration has opted out
     * @param hashedMacAddress the hashed MAC address of this phone
     * @param guid GUID of the user, empty if not given
     * @param elsid the ELSID value, empty if not given
     * @param eSID eSID value, empty if not given
     * @param gucCookie GUC Cookie String
     * @param oocCookie OOC Cookie String
     * @param cookieStore the cookies of this data
     */
    public CookieData(HttpCookie bCookie, HttpCookie aoCookie, Boolean isOptedOut, String adInterestManagerValue,
               Boolean limitAdTracking, String advertiserId, String hashedAdvertiserId,
               String androidId, String hashedAndroidId, String deviceId, int bCookieSource, Boolean isConfigOptedOut, String hashedMacAddress,
               String guid, String elsid, String eSID, String gucCookie, String oocCookie, CookieStore cookieStore){
        this.bCookie=bCookie;
        this.aoCookie=aoCookie;
        this.isOptedOut = isOptedOut;
        this.adInterestManagerValue =adInterestManagerValue;
        this.limitAdTracking =limitAdTracking;
        this.advertiserId = advertiserId;
        this.hashedAdvertiserId = hashedAdvertiserId;
        this.androidId = androidId;
        this.hashedAndroidId = hashedAndroidId;
        this.bCookieSource = bCookieSource;
        this.isConfigOptedOut = isConfigOptedOut;
        this.hashedMacAddress = hashedMacAddress;

        if ( ! Utils.isEmpty(hashedAdvertiserId) ) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }

        // Null is turned into empty only for guid, elsid and eSID. gucCookie, oocCookie and
        // cookieStore are stored as given, so a null oocCookie makes isReady return false.
        if ( Utils.isEmpty(guid)){
            this.guid=EMPTY_STRING;
        }else {
            this.guid = guid;
        }

        if ( Utils.isEmpty(elsid)){
            this.elsid=EMPTY_STRING;
        }else {
            this.elsid = elsid;
        }

        if ( Utils.isEmpty(eSID)){
            this.eSID=EMPTY_STRING;
        }else {
            this.eSID = eSID;
        }


        this.gucCookie = gucCookie;
        this.oocCookie = oocCookie;
        this.cookieStore = cookieStore;
    }

    /**
     * Verify's if a {@link CookieData} is ready or not. A ready BCookieData object is one that doesn't have
     * any of the data from being null, basically all should be set, including opt out status. Everything except
     * hashed MAC address must be set
     * @return true if ready, false if not ready
     */
    public boolean isReady(){
        // Each failing check returns false, so their order does not matter. gucCookie, cookieStore
        // and hashedMacAddress are not checked, so a ready object may hold null there.
        if( bCookie == null)
            return false;
        if( aoCookie == null )
            return false;
        if( isOptedOut == null )
            return false;
        if( adInterestManagerValue ==null)
            return false;
        if( limitAdTracking ==null)
            return false;
        if( advertiserId == null)
            return false;
        if( hashedAdvertiserId == null)
            return false;
        if( androidId == null)
            return false;
        if( hashedAndroidId == null)
            return false;
        if( deviceId == null)
            return false;
        // A source of BCOOKIE_SOURCE_MACADDRESS (0) counts as not ready. It is the value the blank
        // constructor sets.
        if( bCookieSource == BCookieProvider.BCOOKIE_SOURCE_MACADDRESS)
            return false;
        if( isConfigOptedOut == null) {
            return false;
        }
        if ( oocCookie == null) {
            return false;
        }
        if ( guid == null) {
            return false;
        }
        if ( elsid == null) {
            return false;
        }
        if ( eSID == null ) {
            return false;
        }
        return true;
    }

    /**
     * Constructor to create a blank CookieData object
     */
    public CookieData(){
        // A blank object is never ready: bCookie and the other fields isReady tests start null,
        // and the source is BCOOKIE_SOURCE_MACADDRESS (0). guid, elsid, eSID, gucCookie and
        // oocCookie start empty, not null.
        bCookie=null;
        aoCookie=null;
        isOptedOut = null;
        adInterestManagerValue =null;
        limitAdTracking =null;
        advertiserId = null;
        hashedAdvertiserId = null;
        androidId = null;
        hashedAndroidId = null;
        deviceId = null;
        bCookieSource = BCookieProvider.BCOOKIE_SOURCE_MACADDRESS;
        isConfigOptedOut = null;
        // Empty here, but the other constructors store hashedMacAddress as given, so there it may
        // be null.
        hashedMacAddress = EMPTY_STRING;
        guid=EMPTY_STRING;
        elsid=EMPTY_STRING;
        eSID=EMPTY_STRING;
        gucCookie=EMPTY_STRING;
        oocCookie=EMPTY_STRING;
        cookieStore = EMPTY_COOKIE_STORE;
    }
}
