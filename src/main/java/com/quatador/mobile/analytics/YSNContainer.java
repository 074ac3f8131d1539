package com.quatador.mobile.analytics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Container related tracking service.
 *
 */
@SuppressWarnings("unused")
class YSNContainer {
    /**
     * Container type.
     */
    enum ContainerType {
        APP("app"),
        INSTANT_APP("instant_app"),
        WATCH("watch"),
        NOTIFICATION("notification"),
        TV("tv"),
        UNKNOWN("unknown");

        private String mContainerType;

        ContainerType(String type) {
            mContainerType = type;
        }

        @Override
        public String toString() {
            return mContainerType;
        }
    }

    private Context context;

    YSNContainer(Context context) {
        this.context = context;
    }

    /**
     * Return true if running inside an Instant App (API 26). False otherwise.
     */
    @TargetApi(26)
    private boolean isInstantApp() {
        // The SDK check runs first, so isInstantApp() is never called below API 26.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && context.getPackageManager().isInstantApp();
    }

    /**
     * Return true if running inside a TV host. False otherwise.
     */
    private boolean isTvMode() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not TV.
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Return true if running inside a Watch host (API 20). False otherwise.
     */
    @SuppressLint("InlinedApi")
    private boolean isWatchMode() {
        // Only the mode type bits are compared, and only on API 20 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
                (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                        == Configuration.UI_MODE_TYPE_WATCH;
    }

    /**
     * Returns container type.
     *
     * @return container type.
     */
    ContainerType getContainerType() {
        // Order matters: watch beats instant app, which beats TV. APP is the fallback, and UNKNOWN
        // is never returned here.
        if (isWatchMode()) {
            return ContainerType.WATCH;
        }

        if (isInstantApp()) {
            return ContainerType.INSTANT_APP;
        }

        if (isTvMode()) {
            return ContainerType.TV;
        }

        return ContainerType.APP;
    }
}
