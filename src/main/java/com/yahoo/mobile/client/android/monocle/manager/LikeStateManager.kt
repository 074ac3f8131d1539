package com.yahoo.mobile.client.android.monocle.manager

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment.IMNCLikeStatusListener
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * The manager class for the task of keeping your like status in sync.
 * Use [registerListener] and [unregisterListener] to subscribe/unsubscribe the status change, or use
 * [loadLikeState] to load the status of your items.
 * Use [updateLikeState] to update your like status.
 */
public object LikeStateManager {

    /**
     * Listener for like status change.
     */
    public interface OnLikeStateChangedListener {

        /**
         * Called when the like status changed.
         *
         * @param stateId The id of the like item.
         * @param isLiked Whether the item is liked.
         */
        public fun onLikeStateChanged(stateId: String, isLiked: Boolean)
    }

    /**
     * Listeners are grouped by stateId. registerListener adds a listener to a state only once.
     */
    private val listenersByState = mutableMapOf<String, MutableList<OnLikeStateChangedListener>>()
    private var backgroundExecutor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
    private var uiExecutor: Executor = MainThreadExecutor()

    public fun registerListener(stateId: String, listener: OnLikeStateChangedListener) {
        val listeners = listenersByState.getOrPut(stateId) {
            mutableListOf()
        }
        if (!listeners.contains(listener)) {
            listeners += listener
        }
    }

    public fun unregisterListener(stateId: String, listener: OnLikeStateChangedListener) {
        listenersByState[stateId]?.remove(listener)
    }

    /**
     * Update the like status of the item, and notify the listener
     *
     * @param stateId The id of the like item.
     * @param data The data of your item.
     * @param isLiked Whether the item is liked.
     */
    public fun updateLikeState(stateId: String, data: Any, isLiked: Boolean) {

        val callback = object : IMNCLikeStatusListener {
            override fun onLikeUpdateComplete(target: Any, isAdd: Boolean, isSuccess: Boolean) {
                // The final state is liked for a successful add or a failed remove, and not liked
                // for a failed add or a successful remove.
                notifyLikeChanged(stateId, isAdd == isSuccess)
                // Once the delegate reports back, loadLikeState queries the delegate again instead
                // of using the pending value.
                notSyncStateHolderMap.remove(stateId)
            }
        }
        // The holder is stored in the map before the delegate is called. That keeps the callback
        // strongly reachable, since the delegate receives only a weak reference to it.
        NotSyncStateHolder(isLiked, callback).let {
            notSyncStateHolderMap[stateId] = it
            MonocleEnvironment.config.likeDelegate.updateStatus(data, isLiked, it.listenerReference)
        }
    }

    private fun notifyLikeChanged(stateId: String, isLiked: Boolean) {
        // Listeners are always invoked on the main thread. Calls from other threads are re-posted
        // through uiExecutor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On UI thread
            listenersByState[stateId]?.forEach { listener ->
                listener.onLikeStateChanged(stateId, isLiked)
            }
        } else {
            // Not on UI thread
            uiExecutor.execute {
                notifyLikeChanged(stateId, isLiked)
            }
        }
    }

    /**
     * Load the like status of the item, and notify the listener.
     * This method will query MonocleEnvironment.config.likeDelegate.isLiked in background.
     * SHOULD be called from UI thread.
     *
     * @param stateId The id of the like item.
     * @param data The data of your item.
     */
    public fun loadLikeState(stateId: String, data: Any) {

        // If there's a notSyncStateHolder for the stateId, notify with its value.
        notSyncStateHolderMap[stateId]?.let {
            // A pending update wins over querying the delegate, so listeners see the state that
            // was requested.
            notifyLikeChanged(stateId = stateId, isLiked = it.isLiked)
            return
        }

        // Any Throwable from the delegate is printed and no listener is notified.
        backgroundExecutor.execute {

            try {
                val isLiked = MonocleEnvironment.config.likeDelegate.isLiked(data)
                notifyLikeChanged(stateId, isLiked)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private val notSyncStateHolderMap = mutableMapOf<String, NotSyncStateHolder>()

    /**
     * Clear all internal notSyncStates.
     * This function is visible for test only.
     */
    @VisibleForTesting
    public fun clearNotSyncStates() {
        notSyncStateHolderMap.clear()
    }

    /**
     * Holds the items which are not synced with the like delegate yet and the status listeners for them
     */
    private data class NotSyncStateHolder(
        val isLiked: Boolean,

        /**
         * target listener
         * Kept here so it stays reachable, since the like delegate only receives a weak reference to it.
         */
        val statusListener: IMNCLikeStatusListener
    ) {

        // weak reference
        val listenerReference get() = WeakReference(statusListener)
    }

    /**
     * Runs each command later on the main looper.
     */
    private class MainThreadExecutor : Executor {

        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    /**
     * Used in test for controlling the asynchronous implementation.
     * This function is visible for test only.
     */
    @VisibleForTesting
    public fun setBackgroundExecutor(executor: Executor) {
        backgroundExecutor = executor
    }

    /**
     * Used in test for invoking tasks synchronously.
     * This function is visible for test only.
     */
    @VisibleForTesting
    public fun setUiExecutor(executor: Executor) {
        uiExecutor = executor
    }
}
