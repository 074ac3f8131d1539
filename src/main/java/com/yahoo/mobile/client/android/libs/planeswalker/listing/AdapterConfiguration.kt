/*
 * Pairs an adapter's event hub with a store of saved view state keyed by position. applyTo links a
 * holder's hub and its nested adapters' hubs to this hub. saveState and restoreState keep one
 * Bundle per holder position.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

class AdapterConfiguration {

    val eventHub = AdapterEventHub()

    private val savedStates = linkedMapOf<Int, Bundle>()

    /**
     * Routes events of the holder and of its nested adapters to this adapter's event hub
     */
    fun applyTo(holder: RecyclerView.ViewHolder) {
        val conf = getConfiguration(holder)

        // set dispatcher
        conf.eventHub.dispatchTo(eventHub)

        // propagate sub listeners
        conf.nestedRecyclerViews?.forEach {
            // Each nested RecyclerView must already have an adapter implementing
            // ConfigurableAdapter, or applyTo throws.
            val adp = it.adapter ?: throw IllegalStateException("adapter is null")
            val confAdapter =
                adp as? ConfigurableAdapter ?: throw IllegalStateException("${adp::class.java.simpleName} must implement ConfigurableAdapter")

            // set holder for trace back the view position
            confAdapter.configuration.eventHub.apply {
                // Recording the outer holder lets events from nested items carry it up as a
                // container holder.
                setContainingHolder(holder)
                dispatchTo(eventHub)
            }
        }
    }

    fun restoreState(holder: RecyclerView.ViewHolder) {
        val conf = getConfiguration(holder)
        val pos = conf.position ?: return
        val cb = conf.stateCallback ?: return
        val state = savedStates[pos] ?: return
        cb.onRestoreStates(state)
    }

    fun saveState(holder: RecyclerView.ViewHolder) {
        val conf = getConfiguration(holder)
        val pos = conf.position ?: return
        val cb = conf.stateCallback ?: return
        // Reuses this position's Bundle and clears it first, so keys from an earlier save don't
        // linger.
        val state = savedStates[pos] ?: Bundle().also { savedStates[pos] = it }
        state.clear()
        cb.onSaveStates(state)
        savedStates[pos] = state
    }
}
