package com.yahoo.mobile.client.android.libs.mango.utils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Heights of the system bars, for placing a popup relative to a view on screen.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The platform's status bar height in pixels, or 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The theme's action bar height in pixels, or 0 when the theme sets none.
     */
    public static int getActionbarHeight(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        try {
            return typedArray.getDimensionPixelSize(0, 0);
        } finally {
            typedArray.recycle();
        }
    }
}
