/*
 * Binds a RelatedStoreDdPresentSpec to a RelatedStoreDdViewHolder's photos, store name, icon and
 * badge.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.RelatedStoreDdViewHolder

class RelatedStoreDdPresenter(private val spec: RelatedStoreDdPresentSpec) {

    fun bindTo(holder: RelatedStoreDdViewHolder) {
        holder.photoBlockView.setPhotoUrls(spec.productImageUrls.orEmpty())
        holder.titleView.text = spec.storeName
        holder.iconView.loadImage(spec.storeIconUrl)
        holder.badgeView.apply {
            // The badge shows only when the flag is set and an icon id is present. Otherwise it is
            // set to GONE, so it takes no space.
            if (spec.showBadge && spec.badgeIconResId != null) {
                setImageResource(spec.badgeIconResId)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
}
