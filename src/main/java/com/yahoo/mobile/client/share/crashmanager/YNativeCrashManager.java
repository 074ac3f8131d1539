package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.nio.ByteBuffer;

/**
 * Native crash capture. Its native library is not part of the app, so capture never starts;
 * Java crashes are still reported.
 */
class YNativeCrashManager {

    static boolean init(Application application, YCrashManagerConfig.FrozenConfig config,
                        ByteBuffer breadcrumbs, ByteBuffer context) {
        Log.warn("Native crash reporting not available: no native crash library");
        return false;
    }

    static String cpuArch() {
        return System.getProperty("os.arch");
    }

    static void induceNativeCrashForTesting() {
        throw new IllegalStateException("Native crash reporting not available");
    }
}
