package com.yahoo.mobile.client.android.libs.auction.utils;

import android.view.View;

import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Tool for preventing users from clicking too fast.
 */
public class FastClickUtils {

    private static long lastClickTime;

    /**
     * Return wrapped observable (with throttleFirst operator) from a view that fires a
     * RxView.clicks() event.
     *
     * @param view the view whose clicks are observed
     * @return wrapped observable
     */
    public static Observable<Object> fastClicks(@NonNull View view) {
        // Only the first click in each 500 ms window passes; the rest are dropped.
        return RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    /**
     * True when the previous call came under millis ago; every call resets the reference time. A
     * zero or negative gap counts as not fast.
     */
    public static boolean isFastClick(int millis) {
        long curTime = System.currentTimeMillis();
        long timeD = curTime - lastClickTime;
        lastClickTime = curTime;
        if (0 < timeD && timeD < millis) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

}
