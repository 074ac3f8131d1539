package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder's side of the events: its clickable views report to the adapter's hub that
 * [AdapterConfiguration.applyTo] set with [dispatchTo].
 */
class ViewHolderEventHub(private val holder: RecyclerView.ViewHolder) {

    private var dispatchTarget: AdapterEventHub? = null

    fun dispatchTo(eventHub: AdapterEventHub) {
        dispatchTarget = eventHub
    }

    fun setClickableViews(vararg views: View) {
        views.forEach { view ->
            view.setOnClickListener {
                dispatchTarget?.notifyViewClicked(ViewHolderEvent(it, holder, mutableListOf()))
            }
        }
    }

    fun setLongClickableViews(vararg views: View) {
        views.forEach { view ->
            view.setOnLongClickListener {
                dispatchTarget?.notifyViewLongClicked(ViewHolderEvent(it, holder, mutableListOf())) ?: false
            }
        }
    }
}
