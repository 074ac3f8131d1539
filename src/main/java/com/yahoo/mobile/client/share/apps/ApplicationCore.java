package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Application base of the shared libraries.
 */
public class ApplicationCore extends Application {

    /**
     * The app's version name, or an empty string when the package cannot be read.
     */
    public static String makeVersionString(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
