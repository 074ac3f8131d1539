/*
 * Applies a ProductImagePresentSpec to an item view holder. Grid holders get a horizontal image
 * carousel whose adapter, cache size and layout manager are set from the spec. List holders load
 * only the product's default image into one ImageView. After either, the spec's top-right view
 * factory, if present, binds the first child of the holder's custom button container.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageAdapter
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCListItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.utils.PreCachingLayoutManager

internal class ProductImagePresenter(
        private val spec: ProductImagePresentSpec
) {
    // PUBLIC

    fun bindTo(holder: MNCItemViewHolder) {
        // Holders of any other type skip image binding but still reach the custom-view step below.
        when (holder) {
            is MNCGridItemViewHolder -> bindGridItem(holder)
            is MNCListItemViewHolder -> bindListItem(holder)
        }

        // Bind custom ImageView view
        val topRightViewFactory = spec.topRightViewFactory
        val customButtonContainer = holder.customButtonContainer
        // Nothing is bound unless the container already holds a view, and only its existing child
        // 0 is passed to the factory with the product.
        if (topRightViewFactory != null && customButtonContainer != null && customButtonContainer.childCount > 0) {
            val customView = customButtonContainer.getChildAt(0)
            topRightViewFactory.bindView(customView, spec.product)
        }
    }

    // PRIVATE

    private fun bindListItem(holder: MNCListItemViewHolder): MNCListItemViewHolder {
        holder.imageView.apply {
            scaleType = spec.scaleType
            loadImage(spec.product.defaultImageUrl)
        }
        return holder
    }

    private fun bindGridItem(holder: MNCGridItemViewHolder): MNCGridItemViewHolder {
        val imageRecyclerView = holder.imageRecyclerView
        // The cast requires an MNCProductImageAdapter to be attached already; any other adapter,
        // or none, throws here. Scale type and limit are set before setData.
        val imageAdapter = imageRecyclerView.adapter as MNCProductImageAdapter
        imageAdapter.scaleType = spec.scaleType
        imageAdapter.imageLimit = spec.imageLimit
        imageAdapter.setData(spec.product)
        if (spec.preloadForAds) {
            imageRecyclerView.setItemViewCacheSize(MNCProductImageAdapter.MAX_MULTI_IMAGE_FOR_PRE_CACHE)
            // Lay out extra space so that off-screen images are loaded ahead of time
            val layoutManager = PreCachingLayoutManager(holder.itemView.context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            // Extra layout space is the item width times the pre-cache count; for example a 300 px
            // item and a count of 3 give 900 px. Before the item is measured, its width is 0,
            // which gives no extra space.
            layoutManager.extraLayoutSpace = holder.itemView.width * MNCProductImageAdapter.MAX_MULTI_IMAGE_FOR_PRE_CACHE
            imageRecyclerView.layoutManager = layoutManager
        } else {
            // Each bind sets a fresh layout manager and cache size, so a recycled holder does not
            // keep the pre-caching setup from an earlier ad product.
            imageRecyclerView.setItemViewCacheSize(2)
            imageRecyclerView.layoutManager = LinearLayoutManager(
                    imageRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        }
        // Show the image indicator only when there is more than one image.
        holder.imageIndicator.visibility = if (holder.imageRecyclerView.adapter?.itemCount ?: 0 > 1) View.VISIBLE else View.INVISIBLE
        return holder
    }

}
