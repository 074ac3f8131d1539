package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Actor holding the b-cookie plus the device id and source used to build it. Source codes set
 * here: 2 hashed Android ID, 3 hashed random UUID, 4 hashed advertiser id, 5 source not parseable.
 */
public class BCookie extends Actor {

    private DiskCache diskCache; //cached b-cookie
    final Context context;
    String bcookieValue = "";          //b-cookie value
    String androidId = null;
    String deviceId = null;
    String adId = "";
    int source;

    BCookie(QueueBase base, DiskCache diskCache, Context context) {
        super("BCookie Actor", base);
        this.diskCache = diskCache;
        this.context = context;
    }

    protected static String getAndroidID(Context context) {

        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            return "";
        }
        // A device without an Android ID reports "", as above: cookie data holding a null
        // Android ID never counts as ready.
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }


    /**
     * Parse the input b-cookie string and return the first instance of "b=" value found
     *
     * @param bcookie b cookie, most of the time it is from cache
     * @return b cookie version numer
     */
    protected static String getVersionNumber(String bcookie) {

        // Empty input, or no pair containing "b=", gives "0". For example "abcdefghijklm&b=4&x=1"
        // gives "4". Only the text between the first and second "=" of that pair is taken.
        if (Utils.isEmpty(bcookie)) {
            return "0";
        }

        // get bcookie version
        String bcookieVersion = "0";

        String[] temp = bcookie.split("&", -1);
        for (int i = 0; i < temp.length; i++) {
            String tempKeyValuePair = temp[i];
            if (tempKeyValuePair.contains("b=")) {
                String[] tempKeyValue = tempKeyValuePair.split("=", -1);
                if (tempKeyValue.length >= 2) {
                    bcookieVersion = tempKeyValue[1];
                    break;
                }
            }
        }

        return bcookieVersion;
    }


    /**
     * Check if b-cookie string has a valid syntax
     *
     * @return true if b-cookie format is valid and false otherwise
     */
    protected static boolean validateBCookieString(String bcookieValue) {

        // check the length
        if (!isLongEnough(bcookieValue)) {
            return false;
        }

        // the Restricted URI character set
        String bcookeRegex = "[\\[\\]\\w-._~:/?#@!$&'()*+,;=]*";

        // The length check runs first, so an empty or null value never reaches matches.
        if (!bcookieValue.matches(bcookeRegex)) {
            return false;
        }

        return true;
    }

    protected void forceRefresh(final InternalCallback.BCookieForceRefreshCallback callback, final String advertiserId) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                Logger.d("BCookieProvider", "BCookie force refresh is triggered");
                refreshBCookie(advertiserId, callback);
            }
        });
    }

    /**
     * Method used to set an b-cookie back to variable
     *
     * @param newCookie new B Cookie
     * @param callback  internal callback used to notify the caller
     */
    protected void setCookieWithCallback(final HttpCookie newCookie, final InternalCallback.InternalBCookieSetCallback callback, final String adId) {
        runAsync(new Runnable() {
            @Override
            public void run() {

                boolean isCookieValid = isCookieValid(newCookie);

                boolean isUpdated = false;

                // A valid cookie replaces the current one only if isNewerVersion accepts it.
                if (isCookieValid) {
                    String newcookie = newCookie.getValue();
                    if (isNewerVersion(newcookie, bcookieValue)) {
                        cacheBCookie(newcookie, adId, deviceId, source);
                        isUpdated = true;
                        Logger.d("BCookieProvider", "Bcookie has been updated from " + bcookieValue + " to " + newCookie);
                    }
                } else {
                    String temp = newCookie != null ? newCookie.getValue() : "";
                    Logger.d("BCookieProvider", "Incoming bcookie is not valid. The bcookie is : " + temp);
                }

                // Codes are 0 updated, 5 valid but not newer, 4 invalid. While bcookieValue is
                // still "", no cookie counts as newer, so every valid one gets 5.
                if (callback != null) {
                    if (isUpdated) {
                        callback.onCompleted(0, bcookieValue);
                    } else if (isCookieValid) {
                        callback.onCompleted(5, bcookieValue);
                    } else {
                        callback.onCompleted(4, bcookieValue);
                    }
                }
            }
        });
    }

    private static boolean isLongEnough(String bcookieValue) {
        // 13 is the length encodeBCookie produces and the prefix length isNewerVersion compares.
        return !Utils.isEmpty(bcookieValue) && bcookieValue.length() >= 13;
    }

    private void refreshBCookie(final String advertiserId, final InternalCallback.BCookieForceRefreshCallback callback) { // no need to runAsync as we get db call back first (async)

        final ResultWrapper wrapper = new ResultWrapper();

        Runnable refreshAction = new Runnable() {
            @Override
            public void run() {

                String newBcookieValue = "";
                adId = Utils.isEmpty(advertiserId) ? "" : advertiserId;

                // A cached b-cookie is reused when the advertiser id matches the one it was cached
                // with, or when no advertiser id is given. Only then is the return taken and
                // nothing new generated.
                if (!Utils.isEmpty(wrapper.mBCookieValue)) {

                    // cached b-cookie is a valid value
                    if (Utils.isEmpty(advertiserId) || advertiserId.equals(wrapper.mAdId)) {
                        newBcookieValue = wrapper.mBCookieValue;
                        cacheBCookie(newBcookieValue, advertiserId, deviceId, source);
                        return;
                    }
                }

                // Otherwise a new cookie comes from the hashed advertiser id (source 4). Without
                // one it comes from deviceId, which BCookieRefreshTask resolves before this action
                // runs.
                if (!Utils.isEmpty(advertiserId)) {
                    // advertiserId is a valid value
                    newBcookieValue = encodeBCookie(Utils.toSHA1(advertiserId));
                    source = 4;

                } else {
                    //Use android id or random uuid
                    String id = deviceId;
                    newBcookieValue = encodeBCookie(id);
                }

                if (!Utils.isEmpty(newBcookieValue)) {
                    cacheBCookie(newBcookieValue, advertiserId, deviceId, source);
                } else {
                    Logger.e("BCookieProvider", "SEVERE ERROR : FAILED TO GENERATE BCOOKIE");
                }
            }
        };


        diskCache.getBCookieData(new BCookieStuffCallback(this, this, wrapper, refreshAction, callback));
    }

    /**
     * Encode the first 16 hex digits of the given id as 13 base 32 symbols,
     * reading the padded binary form 5 bits at a time.
     *
     * @param id hex id
     * @return encoded string, or "" if the id is empty or not hex
     */
    private String encodeBCookie(String id) {

        StringBuilder sb = new StringBuilder();

        if (Utils.isEmpty(id)) {
            return "";
        }

        // Needs at least 16 characters, since a shorter id throws StringIndexOutOfBoundsException,
        // which this catch does not cover. Each 8-digit half is parsed as a long because values
        // above 0x7FFFFFFF do not fit an int.
        try {

            Long highBits = Long.parseLong(id.substring(0, 8), 16);
            Long lowBits = Long.parseLong(id.substring(8, 16), 16);
            String highBinString = Long.toBinaryString(highBits).toString();
            String lowBinString = Long.toBinaryString(lowBits).toString();

            //fullBinString is 65 digits as we want to make sure 64 bits are shown
            String fullBinString = padWithZeros(highBinString, 33) + padWithZeros(lowBinString, 32);

            int mask = 0; //mask init 00000

            for (int i = 1; i < 14; i++) {
                mask = Integer.parseInt(fullBinString.substring((i - 1) * 5, i * 5), 2);
                sb.append(Constants.ENCODE_ARRAY[mask]);
            }

        } catch (NumberFormatException e) {
            return "";
        }

        return sb.toString();
    }

    /**
     * Given a String and length, append 0 until a new String's length equals to the input length
     * For example, s="101" and length=5, return "00101"
     */
    private static String padWithZeros(String s, int length) {

        StringBuilder sb = new StringBuilder();

        if (Utils.isEmpty(s)) {
            for (int i = 0; i < length; i++) {
                sb.append("0");
            }
            return sb.toString();
        }

        // Longer input is returned unchanged, not truncated. Eight hex digits never exceed 32
        // binary digits, so the encoder never reaches this.
        if (s.length() >= length) {
            return s;
        }

        int pad_length = length - s.length();

        for (int i = 0; i < pad_length; i++) {
            sb.append("0");
        }

        sb.append(s);

        return sb.toString();
    }

    /**
     * Method used to update in-memory cache and disk cache of b-cookie
     *
     * @param newBCookie   b-cookie value
     * @param adId         advertising id
     * @param deviceId     device id
     * @param cookieSource b-cookie source
     */
    private void cacheBCookie(String newBCookie, String adId, String deviceId, int cookieSource) {
        // Disk is written only when the cookie string changes. A new adId, deviceId or source on
        // its own is not persisted.
        if (!bcookieValue.equals(newBCookie)) {
            bcookieValue = newBCookie;
            diskCache.CacheBCookieWithAdvertiserID(bcookieValue, adId, deviceId, cookieSource);
        }
    }

    private boolean isCookieValid(HttpCookie newCookie) {

        // cookie ojbect is not null
        if (newCookie == null) {
            return false;
        }

        //cookie string is valid
        if (!validateBCookieString(newCookie.getValue())) {
            return false;
        }

        if (!Utils.checkCookieDomainAndExpiry(newCookie)) {
            return false;
        }

        return true;
    }

    private boolean isNewerVersion(String newBCookie, String oldBCookie) {

        // Accepts only a cookie whose first 13 characters match the current one and whose version
        // is at least 4 and not lower than the current. For example b=4 over b=4, or b=5 over b=4,
        // passes. b=3 over anything fails, as does a non-numeric version.
        if (isLongEnough(newBCookie) && isLongEnough(oldBCookie)) {

            if (newBCookie.substring(0, 13).equals(oldBCookie.substring(0, 13))) {

                try {
                    int newVersion = Integer.parseInt(getVersionNumber(newBCookie));
                    int oldVersion = Integer.parseInt(getVersionNumber(oldBCookie));

                    if (newVersion >= oldVersion && newVersion >= 4) {
                        return true;
                    }

                } catch (NumberFormatException e) {
                    return false;
                }

            }
        }

        return false;
    }

    /**
     * Get hashed Android ID or generate random hashed ID.
     * hashed = SHA1Hash
     *
     * @return ArrayList<String> with first item the hashed id and second item source
     */
    private ArrayList<String> generateIdentifiers(Context context) {

        ArrayList<String> temp = new ArrayList<String>();

        String androidId = getAndroidID(context);
        int source;
        // Without an Android ID a random UUID is used, so that id differs on every generation. The
        // source records which one was used.
        if (Utils.isEmpty(androidId)) {
            UUID uuid = UUID.randomUUID();
            androidId = uuid.toString();
            source = 3;
        } else {
            source = 2;

        }
        temp.add(Utils.toSHA1(androidId));
        temp.add(new Integer(source).toString());
        return temp;
    }

    static class BCookieRefreshTask implements Runnable {
        final BCookieStuffCallback stuff;

        BCookieRefreshTask(final BCookieStuffCallback stuff) {
            this.stuff = stuff;
        }

        @Override
        public void run() {
            // Device id and source are resolved once per actor. Cached ones from disk are used if
            // both are present; otherwise new identifiers are generated.
            if (stuff.owner.androidId == null || stuff.owner.deviceId == null) {
                stuff.owner.androidId = getAndroidID(stuff.owner.context);

                String id = stuff.wrapper.mDI;
                int source = stuff.wrapper.mBCookieSource;

                if (!Utils.isEmpty(id) && !Utils.isEmpty(source)) {
                    stuff.owner.deviceId = id;
                    stuff.owner.source = source;
                } else {
                    ArrayList<String> freshDeviceInfo = stuff.owner.generateIdentifiers(stuff.owner.context);
                    stuff.owner.deviceId = freshDeviceInfo.get(0);
                    try {
                        stuff.owner.source = Integer.parseInt(freshDeviceInfo.get(1));
                    } catch (NumberFormatException e) {
                        stuff.owner.source = 5;
                        Logger.e("BCookieProvider", "CAN NOT PARSE BCOOKIE SOURCE VALUE : " + e.toString());
                    }
                }
            }

            // refreshAction runs after the ids are set because it reads deviceId and source.
            stuff.refreshAction.run();

            // Reports code 0 even when no b-cookie could be generated, in which case the value is
            // the previous one.
            if (stuff.callback != null) {
                stuff.callback.onCompleted(0, stuff.owner.bcookieValue, stuff.owner.deviceId, stuff.owner.androidId, stuff.owner.adId, stuff.owner.source);
            }
        }
    }

    static class ResultStoreTask implements Runnable {
        final BCookieStuffCallback stuff;
        final String adId;
        final String bcookieValue;
        final String deviceId;
        final int source;

        ResultStoreTask(final BCookieStuffCallback stuff, final String adId, final String bcookieValue, final String deviceId, final int source) {
            this.stuff = stuff;
            this.adId = adId;
            this.bcookieValue = bcookieValue;
            this.deviceId = deviceId;
            this.source = source;
        }

        @Override
        public void run() {
            stuff.wrapper.mAdId = adId;
            stuff.wrapper.mBCookieValue = bcookieValue;
            stuff.wrapper.mDI = deviceId;
            stuff.wrapper.mBCookieSource = source;
        }
    }

    // Stuff surrounding the bcookie in disk cache
    // A result store task is created to store the cached result in the result wrapper
    // A BCookie refresh task is created to fetch cached result and kick refresh actions
    static class BCookieStuffCallback implements InternalCallback.DiskCacheBCookieStuffRetrivalCallback {
        final BCookie owner;
        final BCookie cookie;
        final ResultWrapper wrapper;
        final Runnable refreshAction;
        final InternalCallback.BCookieForceRefreshCallback callback;

        BCookieStuffCallback(final BCookie owner, final BCookie cookie, final ResultWrapper wrapper, final Runnable refreshAction, final InternalCallback.BCookieForceRefreshCallback callback) {
            this.owner = owner;
            this.cookie = cookie;
            this.wrapper = wrapper;
            this.refreshAction = refreshAction;
            this.callback = callback;
        }

        @Override
        public void onCompleted(int errorCode, final String bcookieValue, final int bcookieSource, final String deviceId, final String advertisingId) {
            // Both tasks go to the same actor, with the store first, because the refresh task
            // reads the wrapper fields the store task fills.
            cookie.runAsync(new ResultStoreTask(this, advertisingId, bcookieValue, deviceId, bcookieSource));
            cookie.runAsync(new BCookieRefreshTask(this));
        }
    }
}
