package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

/**
 * Clears a ViewFinder's cached view when the fragment's view lifecycle is destroyed, not the
 * fragment's own lifecycle. It watches viewLifecycleOwnerLiveData and adds itself as an observer
 * to each new non-null owner, so a view created again after onDestroyView is looked up afresh.
 */
internal class FragmentViewFinder<T>(fragment: Fragment, initializer: () -> T)
    : ViewFinder<T>(initializer),
        Observer<LifecycleOwner>,
        LifecycleObserver {

    init {
        fragment.viewLifecycleOwnerLiveData.observe(fragment, this)
    }

    override fun onChanged(viewLifecycleOwner: LifecycleOwner?) {
        viewLifecycleOwner?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = clearViewReference()

}
