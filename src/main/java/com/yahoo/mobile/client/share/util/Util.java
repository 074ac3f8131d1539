package com.yahoo.mobile.client.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.SparseArray;
import android.view.TouchDelegate;
import android.view.View;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks and small view helpers shared by the libraries.
 */
public class Util {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || uri.toString().isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    /**
     * True when the activity is gone or going.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static float convertDipsToPixels(double dips, Context context) {
        return (float) (dips * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Name of the app's default shared preferences.
     */
    public static String getSharedPrefsId(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * An action that widens the touch area of child, inside parent, by the given pixels on each
     * side; post it on parent once laid out.
     */
    public static Runnable getTouchDelegateAction(Context context, final View parent, final View child,
                                                  final int left, final int top, final int right, final int bottom) {
        return new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                child.getHitRect(area);
                area.left -= left;
                area.top -= top;
                area.right += right;
                area.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(area, child));
            }
        };
    }
}
