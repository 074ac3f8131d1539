/*
 * Builds one product row: at construction it inflates the item layout, sets the elevation to zero
 * and registers the product image as the clickable view with the event hub. Binding then loads the
 * product's default image, cropped to fill the view.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class CompareProductsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_floating_compare_product_item)) {
    /**
     * The view is looked up on first use, which happens in init when it is registered for clicks.
     */
    val imageView: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_compare_product_image) }

    init {
        ViewCompat.setElevation(itemView,0f)

        // Establish this view's event handling.
        eventHub {
            setClickableViews(imageView)
        }
    }

    fun bindTo(model: MNCProduct) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.loadImage(model.defaultImageUrl)
    }
}
