/*
 * Application lifecycle callbacks that, on each activity resume, record the activity in the shared
 * ActivityTracker and ask a pending-notification handler to show whatever is waiting. The handler
 * class is looked up by name through reflection once, in the constructor. If it cannot be loaded,
 * constructed or cast, a handler that does nothing is used instead. Every other lifecycle event is
 * ignored.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;

import java.lang.reflect.Constructor;

class PendingNotificationLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Implemented by the class loaded by name, which needs a public no-argument constructor for
     * getConstructor to find it.
     */
    interface PendingNotificationShower {
        void showPendingNotification(Context context);
    }

    PendingNotificationShower pendingHandler;
    ActivityTracker activityTracker;

    PendingNotificationLifecycleCallbacks(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
        loadPendingHandler();
    }

    @VisibleForTesting
    void loadPendingHandler() {
        try {
            Class<?> handlerClass = getHandlerClass();
            Constructor<?> constructor = handlerClass.getConstructor();
            // Any exception, including a ClassCastException when the class does not implement this
            // interface, falls through to the no-op handler.
            pendingHandler = (PendingNotificationShower) constructor.newInstance();
        } catch (Exception exception) {
            pendingHandler = new PendingNotificationShower() {
                @Override
                public void showPendingNotification(Context context) {
                    // no op;
                }
            };
        }
    }

    @VisibleForTesting
    Class getHandlerClass() throws ClassNotFoundException {
        return Class.forName(handlerClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The tracker is updated before the handler runs, so the handler sees this activity as the
        // current one.
        activityTracker.track(activity);
        // The handler receives the application context, not the activity itself.
        pendingHandler.showPendingNotification(activity.getApplicationContext());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @VisibleForTesting
    String handlerClassName() {
        return "com.quatador.mobile.platform.phoenix.core.PendingNotificationHandler";
    }



}
