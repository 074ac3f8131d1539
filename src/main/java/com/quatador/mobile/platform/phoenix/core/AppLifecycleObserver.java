/*
 * Tracks process-wide foreground state through ProcessLifecycleOwner. Each start schedules a
 * consent refresh. Each resume initializes SSO, sets the resumed flag, runs the app-lock check and
 * starts a consent refresh task. Each pause hands off to the app-lock helper and clears the flag.
 * None of this runs until registerObserverSafely is called, and it registers on the main thread.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

class AppLifecycleObserver implements LifecycleObserver {

    private Context context;
    private boolean resumed;
    /**
     * Set by the refresh task's completion callback, so it becomes true only after a run finishes;
     * nothing here resets it.
     */
    private boolean consentChecked;
    PrivacyConsentRefreshJobManager consentRefreshManager;
    SSOManager ssoManager;

    AppLifecycleObserver(@NonNull Context context) {
        this.context = context;
        this.ssoManager = new SSOManager();
        this.consentRefreshManager = new PrivacyConsentRefreshJobManager(this.context);
    }

    private void registerObserver() {
        try {
            // On IndexOutOfBoundsException the same call is made once more, and a second failure
            // propagates.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (IndexOutOfBoundsException e) {
            // retry once
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }
    }

    void runConsentCheck() {
        AccountRefreshTask.CompletionListener completionListener = (() -> consentChecked = true);
        // Each resume starts a new task and passes it the stored context.
        new AccountRefreshTask(completionListener).execute(context);
    }

    boolean isResumed() {
        return resumed;
    }

    boolean isConsentChecked() {
        return consentChecked;
    }

    void registerObserverSafely() {

        // If the current thread is the UI thread, register immediately
        if (Looper.myLooper() == Looper.getMainLooper()) {
            registerObserver();

        } else {
            // Otherwise post the registration to the main thread
            new Handler(Looper.getMainLooper()).post(() -> registerObserver());
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Start app lock check on background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // App-lock checks run only on Lollipop and later.
            AppLockHelper.getInstance().onAppBackgrounded(context);
        }
        resumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // SSO is initialized on every resume, before the resumed flag is set and before the
        // app-lock check.
        ssoManager.initSSO(context);
        resumed = true;
        // App lock check on foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLockHelper.getInstance().lockAppIfNeeded(context);
        }
        // Using this as a heartbeat to check privacy consent.
        runConsentCheck();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Scheduling is attempted on every start; the manager's call decides whether refresh is
        // enabled.
        consentRefreshManager.scheduleConsentRefreshIfEnabled(context);
    }
}
