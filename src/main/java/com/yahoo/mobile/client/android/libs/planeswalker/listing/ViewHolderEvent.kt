package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A click on [view] of [holder]. [containerHolders] lists the holders of the outer lists the
 * event passed through, innermost first.
 */
class ViewHolderEvent(
        val view: View,
        val holder: RecyclerView.ViewHolder,
        val containerHolders: List<RecyclerView.ViewHolder> = mutableListOf()
)
