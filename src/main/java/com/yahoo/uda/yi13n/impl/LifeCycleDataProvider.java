/*
 * Feeds the application's lifecycle events to this provider's observers. Built with an
 * Application, it registers itself for activity lifecycle and component callbacks. Each callback
 * maps to one LifeCycleData.ActivityState and passes it to report. report queues work through
 * runAsync, and that work stores a new LifeCycleData in mData and hands it to each observer in
 * mObservers. Activity events carry only the state, not which activity raised it. Configuration
 * changes and onLowMemory report nothing.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.Properties;

/**
 * Reports each activity lifecycle step and memory trim level of the application to its observers.
 */
public class LifeCycleDataProvider extends ProviderBase
        implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public LifeCycleDataProvider(String name, QueueBase queue, Properties properties, Application application) {
        super(name, queue, properties, application.getApplicationContext());
        // Registration happens in the constructor, so callbacks can arrive as soon as construction
        // ends; nothing here unregisters them.
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    /**
     * Each state is handed to the observers as its own capsule, so none is lost to a later one.
     */
    private void report(final LifeCycleData.ActivityState state) {
        // Inside the anonymous Runnable, this would mean the Runnable, so the provider is kept as
        // self and passed to observers as the source.
        final LifeCycleDataProvider self = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                LifeCycleData data = new LifeCycleData(state);
                // mData is overwritten on every report, so once the queued tasks have run it holds
                // the most recent state.
                mData = data;
                // Observers are called on the thread runAsync uses, in the iteration order of
                // mObservers.
                for (Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(self, data);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        report(LifeCycleData.ActivityState.ACTIVITY_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        report(LifeCycleData.ActivityState.ACTIVITY_STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        report(LifeCycleData.ActivityState.ACTIVITY_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        report(LifeCycleData.ActivityState.ACTIVITY_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        report(LifeCycleData.ActivityState.ACTIVITY_STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        report(LifeCycleData.ActivityState.ACTIVITY_SAVESTATE);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        report(LifeCycleData.ActivityState.ACTIVITY_DESTROYED);
    }

    @Override
    public void onTrimMemory(int level) {
        // Each trim constant maps to the ActivityState of the same name, and any level not listed
        // here is reported as UNKNOWN. Example: onTrimMemory(TRIM_MEMORY_UI_HIDDEN) reports
        // TRIM_MEMORY_UI_HIDDEN.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_BACKGROUND);
                break;
            case TRIM_MEMORY_COMPLETE:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_COMPLETE);
                break;
            case TRIM_MEMORY_MODERATE:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_MODERATE);
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_CRITICAL);
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_LOW);
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_MODERATE);
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                report(LifeCycleData.ActivityState.TRIM_MEMORY_UI_HIDDEN);
                break;
            default:
                report(LifeCycleData.ActivityState.UNKNOWN);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
