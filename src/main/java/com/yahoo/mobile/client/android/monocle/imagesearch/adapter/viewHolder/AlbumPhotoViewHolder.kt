/*
 * Inflates a single album photo row and loads a photo's local file path into its image view. The
 * view lookup is lazy, but the init block registers that view as clickable with eventHub. That
 * call forces the lookup while the holder is being constructed, before any bindTo.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.adapter.viewHolder

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

class AlbumPhotoViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        parent.inflateItemView(R.layout.ymnc_listitem_imagesearch_album_photo)
) {
    private val imageView: MNCUriImageView by lazy {
        itemView.findViewById<MNCUriImageView>(R.id.ymnc_imagesearch_album_photo)
    }

    init {
        eventHub {
            setClickableViews(imageView)
        }
    }

    fun bindTo(photo: AlbumPhoto) {
        imageView.loadImage(photo.localFilePath)
    }
}
