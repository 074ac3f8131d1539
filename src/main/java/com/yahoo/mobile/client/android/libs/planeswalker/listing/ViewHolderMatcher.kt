/*
 * Matchers decide which view holder classes a listener applies to.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

import androidx.recyclerview.widget.RecyclerView

interface ViewHolderMatcher {
    fun isMatched(clazz: Class<out RecyclerView.ViewHolder>): Boolean
}

/**
 * Matches [holderClass] and its subclasses, for listeners set on [eventHub].
 */
@Suppress("UNUSED_PARAMETER")
fun childOf(eventHub: AdapterEventHub, holderClass: Class<out RecyclerView.ViewHolder>): ViewHolderMatcher =
        object : ViewHolderMatcher {
            // A matcher for BaseHolder accepts BaseHolder and any subclass of it, but not a
            // superclass.
            override fun isMatched(clazz: Class<out RecyclerView.ViewHolder>) = holderClass.isAssignableFrom(clazz)
        }
