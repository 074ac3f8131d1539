package com.yahoo.onepush.notification;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yahoo.onepush.notification.comet.CometService;

/**
 * Tells whether an activity of the app is started; the comet services listen only while one is,
 * so they are resumed when the app comes to the foreground and paused when it leaves.
 */
public class NotificationActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities = 0;

    public static synchronized boolean inForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean cameToForeground;
        synchronized (NotificationActivityLifecycleCallbacks.class) {
            cameToForeground = startedActivities++ == 0;
        }
        if (cameToForeground) {
            CometService.resumeAll();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean wentToBackground;
        synchronized (NotificationActivityLifecycleCallbacks.class) {
            wentToBackground = startedActivities > 0 && --startedActivities == 0;
        }
        if (wentToBackground) {
            CometService.pauseAll();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
