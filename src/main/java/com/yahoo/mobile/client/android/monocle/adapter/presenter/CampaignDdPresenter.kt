/*
 * Applies a CampaignDdPresentSpec to a CampaignDdViewHolder's views. Null images become an empty
 * photo list. Each color is applied only when non-null, so a null color keeps whatever the view
 * already shows.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.content.res.ColorStateList
import android.graphics.PorterDuff

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat

import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CampaignDdViewHolder

internal class CampaignDdPresenter (private val spec: CampaignDdPresentSpec) {
    fun bindTo(holder: CampaignDdViewHolder) {
        with(holder) {
            photoBlockView.setPhotos(spec.images ?: listOf())

            titleView.text = spec.title

            // The title, name and type text views all get the same color.
            spec.titleColor?.let {
                titleView.setTextColor(it)
                nameView.setTextColor(it)
                typeView.setTextColor(it)
            }

            spec.borderTint?.let {
                // SRC_ATOP paints the tint only over the border background's existing pixels.
                ViewCompat.setBackgroundTintMode(borderView, PorterDuff.Mode.SRC_ATOP)
                ViewCompat.setBackgroundTintList(borderView, ColorStateList.valueOf(it))
            }

            spec.cardBgColor?.let {
                (itemView as? CardView)?.setCardBackgroundColor(it)
            }
        }
    }
}
