/*
 * Captures the screen's pixel width and height once, at construction, and exposes them with the
 * context through a singleton. init builds that singleton and then initializes the preferences,
 * status, activity and image-loader helpers, making it the startup entry point. getInstance throws
 * until init has run.
 */
package com.yahoo.hkdeals.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.yahoo.hkdeals.helper.image.UniversalImageLoad;

public class AppStructure {
    private static AppStructure instance;
    private Context context;
    private int screenWidth, screenHeight;

    AppStructure(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @NonNull
    public static AppStructure getInstance() {
        if (instance == null)
            throw new IllegalStateException("AppStructure uninitialized!");
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AppStructure.class) {
                if (instance == null) instance = new AppStructure(context);
            }
        }
        // These helper inits run on every init call, not only the first. The preferences, status
        // and activity helpers ignore repeat calls once they are set up.
        SharedPrefManager.init(context);
        AppStatusManager.init();
        AppManager.init(context);
        UniversalImageLoad.init(context);
    }

    public Context getContext() {
        return context;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
