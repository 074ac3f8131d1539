/*
 * Keeps a weak reference to the most recently tracked activity, so getActivity returns null if
 * none was tracked or that activity has been garbage collected.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

class ActivityTracker {

    private WeakReference<Activity> activityRef;

    void track(Activity activity) {
        setActivity(activity);
    }

    void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Nullable Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

}
