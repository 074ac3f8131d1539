package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Ties a ViewFinder's cache to an activity's lifecycle: it registers itself as an observer on
 * construction, and on ON_DESTROY it drops the cached view so the next read runs the initializer
 * again.
 */
internal class ActivityViewFinder<T>(activity: AppCompatActivity, initializer: () -> T)
    : ViewFinder<T >(initializer),
        LifecycleObserver {

    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = clearViewReference()

}
