/*
 * Forwards loaded search results and failures to an IMNCSrpDataLoadedListener held only through a
 * WeakReference. Calls reach it only while something else keeps it reachable, and they are dropped
 * without error after it is collected. A null result is passed on unchanged.
 */
package com.yahoo.mobile.client.android.monocle.network.listener

import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import java.lang.ref.WeakReference

internal class WeakSrpDataLoadedListener<in T>
    (private val callbackRef: WeakReference<IMNCSrpDataLoadedListener>) : IMNCSrpDataLoadedListener {

    companion object {
        @JvmStatic
        fun <T> from(callback: IMNCSrpDataLoadedListener): WeakSrpDataLoadedListener<T> =
                WeakSrpDataLoadedListener(WeakReference(callback))
    }

    override fun onFailure(statusCode: Int, message: String?) {
        callbackRef.get()?.onFailure(statusCode, message)
    }

    override fun onSuccess(result: MNCSearchResult?) {
        callbackRef.get()?.onSuccess(result)
    }
}
