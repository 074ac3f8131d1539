/*
 * Delivers click and long-click events for view holders to listeners registered either by holder
 * class or by matcher, then forwards each event to a parent hub if one is set. A nested hub
 * records the parent's holder that contains its list. Each forwarding step appends that holder to
 * the event's containerHolders, so the top hub sees the chain of enclosing holders.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

import androidx.recyclerview.widget.RecyclerView

class AdapterEventHub {

    // holder of the parent adapter that contains this hub's recyclerview
    private var containingHolder: RecyclerView.ViewHolder? = null

    /**
     * Keyed by exact runtime class, so a subclass holder does not reach listeners registered for
     * its superclass; several listeners per class are kept in a set.
     */
    private val clickListeners = mutableMapOf<Class<out RecyclerView.ViewHolder>, MutableSet<OnViewHolderClickListener>>()
    /**
     * Keeps one listener per matcher key; registering the same matcher again replaces the earlier
     * listener.
     */
    private val matcherClickListeners = mutableMapOf<ViewHolderMatcher, OnViewHolderClickListener>()

    private val longClickListeners = mutableMapOf<Class<out RecyclerView.ViewHolder>, MutableSet<OnViewHolderLongClickListener>>()
    private val matcherLongClickListeners = mutableMapOf<ViewHolderMatcher, OnViewHolderLongClickListener>()

    // for nested recyclerview to communicate with parent
    private var dispatchTarget: AdapterEventHub? = null

    fun dispatchTo(eventHub: AdapterEventHub) {
        this.dispatchTarget = eventHub
    }

    fun setContainingHolder(holder: RecyclerView.ViewHolder) {
        containingHolder = holder
    }

    fun clearClickListeners() {
        clickListeners.clear()
        matcherClickListeners.clear()
    }

    fun clearLongClickListeners() {
        longClickListeners.clear()
        matcherLongClickListeners.clear()
    }

    fun setOnClickListener(holderClass: Class<out RecyclerView.ViewHolder>, listener: OnViewHolderClickListener) {
        // Repeated registration adds to the set rather than replacing it, and the same listener
        // instance is held only once.
        val listeners = clickListeners[holderClass] ?: mutableSetOf<OnViewHolderClickListener>().also { clickListeners.put(holderClass, it) }
        listeners += listener
    }

    fun setOnLongClickListener(holderClass: Class<out RecyclerView.ViewHolder>, listener: OnViewHolderLongClickListener) {
        val listeners = longClickListeners[holderClass] ?: mutableSetOf<OnViewHolderLongClickListener>().also {
            longClickListeners.put(holderClass, it)
        }
        listeners += listener
    }

    fun setOnClickListener(matcher: ViewHolderMatcher, listener: OnViewHolderClickListener) {
        matcherClickListeners[matcher] = listener
    }

    fun setOnLongClickListener(matcher: ViewHolderMatcher, listener: OnViewHolderLongClickListener) {
        matcherLongClickListeners[matcher] = listener
    }

    fun notifyViewClicked(event: ViewHolderEvent) {
        val clazz = event.holder::class.java
        clickListeners[clazz]?.forEach {
            it.onClicked(event)
        }

        matcherClickListeners.forEach { (matcher, listener) ->
            if (matcher.isMatched(clazz)) {
                listener.onClicked(event)
            }
        }

        val target = dispatchTarget
        if (target != null) {
            addContainerHolder(event, containingHolder)
            target.notifyViewClicked(event)
        }
    }

    /**
     * Every listener runs even after one returns true, and the parent hub is still called; the
     * result is true if any of them consumed the event.
     */
    fun notifyViewLongClicked(event: ViewHolderEvent): Boolean {
        var consumed = false

        val clazz = event.holder::class.java
        longClickListeners[clazz]?.forEach {
            if (it.onLongClicked(event)) {
                consumed = true
            }
        }

        matcherLongClickListeners.forEach { (matcher, listener) ->
            if (matcher.isMatched(clazz) && listener.onLongClicked(event)) {
                consumed = true
            }
        }

        val target = dispatchTarget
        if (target != null) {
            addContainerHolder(event, containingHolder)
            if (target.notifyViewLongClicked(event)) {
                consumed = true
            }
        }

        return consumed
    }

    private fun addContainerHolder(event: ViewHolderEvent, containingHolder: RecyclerView.ViewHolder?) {
        val containerHolders = event.containerHolders as MutableList<RecyclerView.ViewHolder>
        // The containing holder is null for a top-level hub, so only nested hubs add to the list;
        // one level of nesting yields one container holder, the outer item holding the nested
        // list.
        containingHolder?.let { containerHolders.add(it) }
    }
}
