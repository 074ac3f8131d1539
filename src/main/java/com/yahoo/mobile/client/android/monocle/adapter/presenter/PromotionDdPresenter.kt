/*
 * Copies a prebuilt PromotionDdPresentSpec onto a PromotionDdViewHolder. It also stores the
 * promotion on the item view under ymnc_srp_tag_item_promotion_data, so code that has only the
 * view can read it back.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.PromotionDdViewHolder

class PromotionDdPresenter(private val spec: PromotionDdPresentSpec) {

    fun bindTo(holder: PromotionDdViewHolder) {
        holder.photoBlockView.setPhotos(spec.images.orEmpty())
        holder.descriptionView.text = spec.description
        // A null color leaves the view's current text color unchanged. The title color, tint and
        // card color below work the same way.
        spec.descriptionColor?.let { holder.descriptionView.setTextColor(it) }
        holder.itemView.setTag(R.id.ymnc_srp_tag_item_promotion_data, spec.promotion)

        holder.titleView.apply {
            text = spec.title
            spec.titleColor?.let { setTextColor(it) }
            // Resource 0 removes the background, so a null id clears a tag background that was set
            // before.
            setBackgroundResource(spec.titleBgResId ?: 0)
            spec.titleBgTint?.let { tintColor ->
                ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_ATOP)
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(tintColor))
            }
        }
        spec.cardBgColor?.let { (holder.itemView as? CardView)?.setCardBackgroundColor(it) }
    }
}
