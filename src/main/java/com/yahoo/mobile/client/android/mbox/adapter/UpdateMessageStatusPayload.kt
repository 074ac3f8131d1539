package com.yahoo.mobile.client.android.mbox.adapter

/**
 * [RecyclerView.Adapter] onBindViewHolder() payload for updating message status
 */
internal object UpdateMessageStatusPayload
