/*
 * Reads device facts: the display size, the secure Android ID, and whether the screen layout
 * counts as tablet-sized. The size is looked up once and kept in a static field, and every method
 * is static and needs a Context; the private constructor throws, so the class is never
 * instantiated.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.view.WindowManager;

public class DeviceUtils {

    // cached screen size, loaded on first request
    private static Point cachedSize;

    private DeviceUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    private static void loadDeviceSize(Context context) {
        cachedSize = new Point();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(cachedSize);
    }

    /**
     * Returns a copy, so callers cannot change the cached point that later calls reuse.
     */
    public static Point getDeviceSize(Context context) {
        if (cachedSize == null) {
            loadDeviceSize(context);
        }

        return new Point(cachedSize);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the >= test.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
