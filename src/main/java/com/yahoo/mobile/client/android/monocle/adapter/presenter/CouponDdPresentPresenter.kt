/*
 * Binds a CouponDdPresentPresenterSpec onto a CouponDdViewHolder: photos (empty when null),
 * description text, one text color shared by title and description, and the card background when
 * itemView is a CardView. The title text itself is not set here.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import androidx.cardview.widget.CardView

import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CouponDdViewHolder

internal class CouponDdPresentPresenter (private val spec: CouponDdPresentPresenterSpec) {
    fun bindTo(holder: CouponDdViewHolder) {
        with(holder) {
            photoBlockView.setPhotos(spec.images ?: listOf())
            descriptionView.text = spec.description
            spec.textColor?.let {
                titleView.setTextColor(it)
                descriptionView.setTextColor(it)
            }
            spec.cardBgColor?.let {
                (itemView as? CardView)?.setCardBackgroundColor(it)
            }
        }
    }
}
