/*
 * Shows one product as a list row with the same flow as the grid cell, plus a title. Construction
 * registers the row and its like button as clickable through eventHub. bindTo pushes the product
 * into the container, image, title and price views, then sets the like button's visibility.
 * pricePresentSpecBuilder is lateinit and must be set before the first bind.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresenter
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.ProductConstraintLayout

class MNCSimilarProductListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
        parent.inflateItemView(R.layout.ymnc_listitem_similar_product_list)
) {

    /**
     * Unset at construction. Reading it in bindTo before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var pricePresentSpecBuilder: ProductPricePresentSpecBuilder

    private val container: ProductConstraintLayout = itemView.findViewById(R.id.ymnc_similar_product_item_container)
    private val likeButton: MNCLikeButton = itemView.findViewById(R.id.ymnc_similar_product_item_like)
    private val priceView: TextView = itemView.findViewById(R.id.ymnc_similar_product_item_price)
    private val imageView: MNCUriImageView = itemView.findViewById(R.id.ymnc_similar_product_item_image)
    private val titleView: TextView = itemView.findViewById(R.id.ymnc_similar_product_item_title)

    init {
        eventHub {
            setClickableViews(itemView, likeButton)
        }
    }

    fun bindTo(product: MNCProduct) {
        container.setData(product)
        imageView.loadImage(product.defaultImageUrl)
        // The title is assigned on each bind, so recycled rows always show the current product's
        // title.
        titleView.text = product.title
        // A new presenter is built per bind from the product's own spec, so no price state carries
        // over between products.
        val pricePresentSpec = pricePresentSpecBuilder.build(product)
        ProductPricePresenter(pricePresentSpec).bindTo(priceView)
        // Combo packs hide the like button with GONE. The VISIBLE branch restores it when a
        // recycled row gets a regular product.
        likeButton.visibility = if (product.isComboPack()) View.GONE else View.VISIBLE
    }

    /**
     * Taken from the button itself, so it follows user taps made after binding.
     */
    val isLiked: Boolean
        get() = likeButton.isLiked

}
