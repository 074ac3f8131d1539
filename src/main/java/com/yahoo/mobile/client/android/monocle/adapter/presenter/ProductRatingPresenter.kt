/*
 * Applies a ProductRatingPresentSpec to an item view holder. It sets the star rating and the count
 * text independently, and it touches each view only when the holder has that view.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductRatingPresenter constructor(private val spec: ProductRatingPresentSpec) {

    fun bindTo(holder: MNCItemViewHolder) {
        spec.ratingScore.let { ratingScore ->
            holder.ratingStars?.let {
                it.visibility = when {
                    // Stars are shown only for a non-null score above zero. This repeats the
                    // builder's rule, so a spec built elsewhere with a zero score still hides
                    // them.
                    ratingScore != null && ratingScore > 0 -> {
                        it.rating = ratingScore
                        View.VISIBLE
                    }
                    else -> {
                        View.GONE
                    }
                }
            }
        }

        spec.ratingCount.let { ratingCount ->
            holder.ratingCount?.let {
                it.visibility = when {
                    // Any non-null count is shown, even an empty string. Only null hides the view.
                    ratingCount != null -> {
                        it.text = ratingCount
                        View.VISIBLE
                    }
                    else -> {
                        View.GONE
                    }
                }
            }
        }
    }
}
