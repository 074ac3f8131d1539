/*
 * Adapts a mutable list of MboxMessage items to a RecyclerView: the adapter itself is the list,
 * with list operations delegated to a DefaultDataSet and its configuration to a
 * DefaultConfigurableAdapter. Every row is a MessageViewHolder that has the shared configuration
 * applied when it is created. A full bind passes the item through setData and then bindTo with the
 * property-icon settings. A bind carrying an UpdateMessageStatusPayload only refreshes the row
 * background.
 */
package com.yahoo.mobile.client.android.mbox.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.mbox.adapter.viewholder.MessageViewHolder
import com.yahoo.mobile.client.android.mbox.model.MboxMessage

/**
 * Default [RecyclerView.Adapter] for messages
 */
internal class MessageAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter by DefaultConfigurableAdapter(),
    MutableList<MboxMessage> by DefaultDataSet() {

    /**
     * Show property icon based on package name
     */
    var showPropertyIcon: Boolean = false

    /**
     * A set of app ids (package name) that show property icon
     */
    val showPropertyIconAppIds = mutableSetOf<String>()

    //region RecyclerView.Adapter
    override fun getItemCount() = this.size

    /**
     * Full bind. The position indexes straight into the adapter's own list, and holders of any
     * other type get only setData.
     */
    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = this[position]
        holder.setData(position, item)
        (holder as? MessageViewHolder)?.bindTo(item, showPropertyIcon, showPropertyIconAppIds)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // There is a single view type, so viewType is ignored and each new holder gets the shared
        // configuration before its first bind.
        return MessageViewHolder(parent).also {
            configuration.applyTo(it)
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>) {
        // An empty payload list means a full rebind. Otherwise each payload is applied as a
        // partial update and unknown payloads are skipped; for example, UpdateMessageStatusPayload
        // redraws only the clicked or seen background.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = this[position]
            payloads.forEach {
                when (it) {
                    is UpdateMessageStatusPayload -> if (holder is MessageViewHolder) { holder.bindBackgroundColor(item) }
                }
            }
        }
    }
    //endregion
}
