package com.yahoo.android.storedetect;

import android.net.Uri;

/**
 * Represents various App Stores.
 * 
 */
public enum AppStore {

    /**
     * Each store lists its installer package names, a web URL pattern and an intent URI pattern.
     * Each pattern has one %s that receives the app package name.
     */
    GOOGLE(new String[] {
            StoreDetect.PACKAGE_GOOGLE, StoreDetect.PACKAGE_GOOGLE_ALT
    }, "http://play.google.com/store/apps/details?id=%s", "market://details?id=%s"), AMAZON(new String[] {
        StoreDetect.PACKAGE_AMAZON
    }, "http://www.amazon.com/gp/mas/dl/android?p=%s", "amzn://apps/android?p=%s");

    private final String[] mKnownPackageInstallerNames;

    private final String mWebUrlPattern;

    private final String mIntentTargetPattern;

    AppStore(String[] packageNames, String webUrlPattern, String targetPattern) {
        mKnownPackageInstallerNames = packageNames;
        mWebUrlPattern = webUrlPattern;
        mIntentTargetPattern = targetPattern;
    }

    /**
     * Find an AppStore by the installer id
     * 
     * @param installerId pass in one of {@link StoreDetect#INSTALLER_GOOGLE} or {@link StoreDetect#INSTALLER_AMAZON} (or
     *        {@link StoreDetect#INSTALLER_NONE} or {@link StoreDetect#INSTALLER_UNKNOWN})
     * @return matching AppStore, or null if no match
     */
    public static AppStore find(int installerId) {
        // Only the Google and Amazon installer ids map to a store. INSTALLER_NONE,
        // INSTALLER_UNKNOWN and any other value give null, so callers must check for null.
        switch (installerId) {
            case StoreDetect.INSTALLER_AMAZON:
                return AMAZON;
            case StoreDetect.INSTALLER_GOOGLE:
                return GOOGLE;
            default:
                return null;
        }
    }

    /**
     * Gets the Intent URI for this store applied to the given app package name
     * 
     * @param packageName the app package name
     * @return Uri to this store's app page, or null if there is no pattern or the given app package name is null or empty
     */
    public Uri getIntentUri(String packageName) {
        if (mIntentTargetPattern == null || mIntentTargetPattern.length() == 0 || packageName == null || packageName.length() == 0)
            return null;
        return Uri.parse(String.format(mIntentTargetPattern, packageName));
    }

    /**
     * Get the Web URL for this store
     * 
     * @param packageName the package name to search Stores for
     * @return a Web URL to the app page
     */
    public String getWebUrl(String packageName) {
        if (mWebUrlPattern == null || mWebUrlPattern.length() == 0 || packageName == null || packageName.length() == 0)
            return null;
        return String.format(mWebUrlPattern, packageName);
    }

    @Override
    public String toString() {
        // This gives the lower-case constant name, "google" or "amazon".
        return name().toLowerCase();
    }

}
