/*
 * Copies an EventDdPresentSpec onto an EventDdViewHolder's photo block, description, title and
 * card. Color and tint fields that are null skip their setter, so the view keeps whatever value it
 * already had, including one left from an earlier bind.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat

import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventDdViewHolder

class EventDdPresenter(private val spec: EventDdPresentSpec) {

  fun bindTo(holder: EventDdViewHolder) {
    // Null images become an empty list so setPhotos always receives a non-null list.
    holder.photoBlockView.setPhotos(spec.images ?: emptyList())

    holder.descriptionView.run {
      this.text = spec.description
      spec.descriptionColor?.let {
        this.setTextColor(it)
      }
    }

    holder.titleView.run {
      this.text = spec.title
      spec.titleColor?.let {
        this.setTextColor(it)
      }
      // A null resource id becomes 0, which removes the title's background.
      this.setBackgroundResource(spec.titleBgResId ?: 0)
      spec.titleBgTint?.let {
        // SRC_ATOP paints the tint color over the background drawable only where that drawable is
        // drawn.
        ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_ATOP)
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(it))
      }
    }

    // Only card-based item views get a background color
    spec.cardBgColor?.let {
      (holder.itemView as? CardView)?.setCardBackgroundColor(it)
    }
  }
}
