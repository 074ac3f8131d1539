/*
 * Shows a list of AlbumPhoto items in a RecyclerView. The adapter itself is the mutable photo
 * list, through delegation to DefaultDataSet, and it takes holder setup from a delegated
 * configuration. Every row is an AlbumPhotoViewHolder that gets each photo through both setData
 * and bindTo.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.imagesearch.adapter.viewHolder.AlbumPhotoViewHolder
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto

class AlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter by DefaultConfigurableAdapter(),
    MutableList<AlbumPhoto> by DefaultDataSet() {

    /**
     * The count is read from the delegated list, so it follows whatever photos have been added to
     * or removed from this adapter.
     */
    override fun getItemCount(): Int {
        return size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = get(position)
        // The as? cast skips bindTo for other holder types, but onCreateViewHolder only builds
        // AlbumPhotoViewHolder whatever the viewType.
        holder.setData(position, item)

        (holder as? AlbumPhotoViewHolder)?.bindTo(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumPhotoViewHolder(parent).also {
            // The configuration is applied once per holder, when it is created, and not again on
            // rebinding.
            configuration.applyTo(it)
        }
    }
}
