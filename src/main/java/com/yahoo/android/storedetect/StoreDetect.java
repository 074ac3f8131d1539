package com.yahoo.android.storedetect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Detects App Store(s) for Android apps. (just Google Play and Amazon App Store)
 * 
 */
public class StoreDetect {

    /**
     * Confidence levels and installer ids share numbers (20 is both CONFIDENCE_MEDIUM and
     * INSTALLER_AMAZON), so never compare one kind with the other. detectInstallerPackage only
     * ever sets LOW or HIGH.
     */
    public static final int CONFIDENCE_HIGH = 30;

    public static final int INSTALLER_AMAZON = 20;

    public static final int INSTALLER_GOOGLE = 10;

    public static final int CONFIDENCE_MEDIUM = 20;

    public static final int CONFIDENCE_LOW = 10;

    /**
     * Google Play package name
     */
    public static final String PACKAGE_GOOGLE = "com.android.vending";

    /**
     * Alternate Google Play package name.
     */
    public static final String PACKAGE_GOOGLE_ALT = "com.google.android.feedback";

    /**
     * Amazon App Store package name
     */
    public static final String PACKAGE_AMAZON = "com.amazon.venezia";

    public static final int INSTALLER_NONE = 0;

    public static final int INSTALLER_UNKNOWN = 1000;

    /**
     * The cached detection results are meaningful only once cacheInitialized is true. Detection
     * runs under cacheLock from the getters and refreshCache.
     */
    private static int installerId;

    private static Object cacheLock = new Object();

    private static int detectionConfidence;

    private static String installerPackage = null;

    private static boolean cacheInitialized = false;

    /**
     * Returns the installer id. If the installer is none or unknown, returns the first store found installed on the device
     * (Google Play, then Amazon), or {@link #INSTALLER_UNKNOWN} if none is found.
     * 
     * @param context
     */
    public static int detectInstallerOrAvailableAppStore(Context context) {
        // Installed stores are probed only when the installer is missing or unrecognised. The
        // probe order (Google Play, its alternate package, then Amazon) decides the result when
        // several stores are installed. The cached installer id is left unchanged.
        int detectedStore = getInstallerId(context);
        if (detectedStore == INSTALLER_UNKNOWN || detectedStore == INSTALLER_NONE) {
            PackageManager pManager = context.getPackageManager();
            if (packageExists(pManager, PACKAGE_GOOGLE)) {
                detectedStore = INSTALLER_GOOGLE;
            } else if (packageExists(pManager, PACKAGE_GOOGLE_ALT)) {
                detectedStore = INSTALLER_GOOGLE;
            } else if (packageExists(pManager, PACKAGE_AMAZON)) {
                detectedStore = INSTALLER_AMAZON;
            } else {
                detectedStore = INSTALLER_UNKNOWN;
            }
        }
        return detectedStore;
    }

    /**
     * The only signal used is NameNotFoundException, which getApplicationInfo throws for a package
     * that is not installed.
     */
    private static boolean packageExists(PackageManager pManager, String packageName) {
        try {
            @SuppressWarnings("unused")
            ApplicationInfo ainfo = pManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This fills all three cached fields and then marks the cache initialized. Callers hold
     * cacheLock. Installer names are matched by prefix, so a name that starts with a store package
     * counts as that store.
     */
    protected static void detectInstallerPackage(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();

        installerPackage = pm.getInstallerPackageName(appContext.getPackageName());
        // With no recorded installer, the result is INSTALLER_NONE with low confidence.
        if (installerPackage == null) {
            installerId = INSTALLER_NONE;
            detectionConfidence = CONFIDENCE_LOW;
        } else if (installerPackage.startsWith(PACKAGE_AMAZON)) {
            installerId = INSTALLER_AMAZON;
            detectionConfidence = CONFIDENCE_HIGH;
        } else if (installerPackage.startsWith(PACKAGE_GOOGLE) || installerPackage.startsWith(PACKAGE_GOOGLE_ALT)) {
            installerId = INSTALLER_GOOGLE;
            detectionConfidence = CONFIDENCE_HIGH;
        } else {
            installerId = INSTALLER_UNKNOWN;
            detectionConfidence = CONFIDENCE_LOW;
            String msg = "Unknown installer " + installerPackage;
        }
        cacheInitialized = true;
    }

    /**
     * Gets the detection confidence
     * 
     * @return the confidence with which the installer is detected.
     * See {@link StoreDetect#CONFIDENCE_LOW}, {@link StoreDetect#CONFIDENCE_MEDIUM} and {@link StoreDetect#CONFIDENCE_HIGH}
     * @see StoreDetect#getInstallerId(Context)
     */
    public static int getDetectionConfidence(Context context) {
        // The first call to any getter runs detection. Later calls return the cached values until
        // refreshCache runs.
        synchronized (cacheLock) {
            if (!cacheInitialized) {
                detectInstallerPackage(context);
            }
        }
        return detectionConfidence;
    }

    /**
     * Gets the installer id
     * 
     * @return one of {@link #INSTALLER_NONE} {@link #INSTALLER_UNKNOWN}, {@link #INSTALLER_GOOGLE} or {@link #INSTALLER_AMAZON}
     */
    public static int getInstallerId(Context context) {
        synchronized (cacheLock) {
            if (!cacheInitialized) {
                detectInstallerPackage(context);
            }
        }
        return installerId;
    }

    /**
     * Get the package name of the installer for this app
     * 
     * @param context
     * @return the package name, or null if none
     */
    public static String getInstallerPackageName(Context context) {
        synchronized (cacheLock) {
            if (!cacheInitialized) {
                detectInstallerPackage(context);
            }
        }
        return installerPackage;
    }

    /**
     * This re-runs detection unconditionally, even when the cache is already filled.
     */
    public static void refreshCache(Context context) {
        synchronized (cacheLock) {
            detectInstallerPackage(context);
        }
    }

}
