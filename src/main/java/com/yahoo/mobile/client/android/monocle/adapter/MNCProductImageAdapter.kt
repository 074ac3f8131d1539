/*
 * Feeds a RecyclerView with one product's image entries, which the adapter holds itself as a
 * mutable list delegated to DefaultDataSet. setData stores the product, refills the list from
 * product.getImages(imageLimit) and redraws everything. Each bind then applies the current
 * scaleType and loads the URL from that entry's getMaxWidthImage(). New holders get the shared
 * configuration applied before use.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

class MNCProductImageAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<MNCImageDimensions> by DefaultDataSet() {

    companion object {
        const val MAX_MULTI_IMAGE_FOR_PRE_CACHE = 6
    }

    var product: MNCProduct? = null
        private set
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE
    /**
     * Read only inside setData, so a change takes effect at the next setData call.
     */
    var imageLimit: Int = 6

    override val configuration: AdapterConfiguration
        get() = configurableAdapter.configuration

    private val configurableAdapter = DefaultConfigurableAdapter()

    override fun getItemCount(): Int {
        // Reports at least one row, so an empty list still shows a single placeholder cell: size 0
        // gives 1, size 4 gives 4.
        return Math.max(1, size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // On the placeholder row getOrNull returns null, so no data is attached to the holder.
        getOrNull(position)?.let {
            holder.setData(position, it)
        }

        if (holder is MNCProductImageViewHolder) {
            holder.imageView.scaleType = scaleType
            // Runs even for the placeholder row; there the URL is null and is passed to loadImage
            // as is.
            bindImageView(holder.imageView, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = MNCProductImageViewHolder(parent)
        configuration.applyTo(holder)
        return holder
    }

    var currentPosition = -1

    private fun bindImageView(imageView: MNCUriImageView, position: Int) {
        val imageUrl = getOrNull(position)?.getMaxWidthImage()?.url
        imageView.loadImage(imageUrl)
    }

    fun setData(product: MNCProduct) {
        this.product = product
        // Clearing first keeps images of a previous product from staying in the list.
        clear()
        addAll(product.getImages(imageLimit))
        // A full refresh is used because the new list may be longer or shorter than the old one.
        notifyDataSetChanged()
    }
}
