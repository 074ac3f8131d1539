/*
 * Runs a registration-id check each time the whole app process comes to the foreground. After
 * register() adds this object to the process lifecycle, each ON_START starts a
 * CheckAndRefreshRegistrationIdTask with the stored context, the notification manager and a false
 * flag.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

class AppLifecycleObserver implements LifecycleObserver {

    protected Context mAppContext;
    protected ShadowfaxNotificationManager mShadowfaxNotificationManager;

    AppLifecycleObserver(@NonNull Context context,
                         @NonNull ShadowfaxNotificationManager shadowfaxNotificationManager) {
        mAppContext = context;
        mShadowfaxNotificationManager = shadowfaxNotificationManager;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        final CheckAndRefreshRegistrationIdTask checkAndRegisterTask = new CheckAndRefreshRegistrationIdTask();
        checkAndRegisterTask.execute(mAppContext, mShadowfaxNotificationManager, Boolean.FALSE);
    }

    /**
     * This must be called after construction, because onStart receives no events until the
     * observer is added.
     */
    public void register() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
