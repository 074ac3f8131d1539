/*
 * Binds a ProductSubTitlePresentSpec onto an item view holder's subtitle and optional store-rating
 * views. The merchant name controls the subtitle's visibility. Its text colour, size and
 * background are applied only when the spec provides them.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductSubTitlePresenter(private val spec: ProductSubTitlePresentSpec) {
    fun bindTo(holder: MNCItemViewHolder) {
        // Setting visibility on both paths keeps a recycled holder from showing an earlier item's
        // subtitle.
        holder.subTitle.let { target ->
            spec.merchantName?.let {
                target.text = it
                target.visibility = View.VISIBLE
            } ?: run {
                target.visibility = View.GONE
            }

            // A null style field leaves whatever the view already has.
            spec.merchantNameTextColor?.let {
                target.setTextColor(it)
            }

            spec.merchantNameTextSize?.let {
                target.setTextSize(it)
            }

            spec.merchantNameBgResId?.let {
                target.setBackgroundResource(it)
            }

            // When the holder has no store-rating view, the subtitle's end is constrained to
            // guideline_margin_right so it can take the freed width.
            if (holder.storeRating == null) {
                val layoutParams = target.layoutParams as? ConstraintLayout.LayoutParams
                layoutParams?.endToStart = R.id.guideline_margin_right
                target.layoutParams = layoutParams
            }
        }

        // Only holders that carry a rating view are touched here, and a null rating hides that
        // view.
        holder.storeRating?.let { target ->
            spec.storeRating?.let {
                target.text = it
                target.visibility = View.VISIBLE
            } ?: run {
                target.visibility = View.GONE
            }
        }
    }
}
