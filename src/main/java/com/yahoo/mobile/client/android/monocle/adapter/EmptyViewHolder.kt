/*
 * Inflates the empty-suggestion row against the parent without attaching it, and exposes the view
 * so the caller can place it.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yahoo.mobile.client.android.monocle.R

class EmptyViewHolder(parent: ViewGroup) {
    val view: View = LayoutInflater.from(parent.context).inflate(R.layout.ymnc_listitem_suggestion_empty, parent, false)
}
