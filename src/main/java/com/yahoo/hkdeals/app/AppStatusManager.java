/*
 * Provides a singleton that init must create before use, since getInstance throws
 * IllegalStateException until then. init uses double-checked locking so that concurrent first
 * calls create and log a single instance.
 */
package com.yahoo.hkdeals.app;

import androidx.annotation.NonNull;

import cn.pelsanex.toolkit.Lg;

public final class AppStatusManager {
    private static AppStatusManager instance;

    private AppStatusManager() {
    }

    @NonNull
    public static AppStatusManager getInstance() {
        if (instance == null)
            throw new IllegalStateException("AppStatusManager not initialize!");
        return instance;
    }

    public static void init() {
        if (instance == null) {
            synchronized (AppStatusManager.class) {
                if (instance == null) {
                    instance = new AppStatusManager();
                    Lg.print("AppStatusManager:", "AppStatusManager initialize!");
                }
            }
        }
    }
}
