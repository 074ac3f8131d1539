/*
 * Applies a like count spec to an item view holder: it shows the count text when the spec has one
 * and sets the view to GONE when it does not.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import java.lang.ref.WeakReference

/**
 * like count presenter
 */
class ProductLikeCountPresenter(private val spec: ProductLikeCountPresentSpec) {

    fun bindTo(holder: MNCItemViewHolder) {
        // A holder without a likeCount view is left untouched.
        val likeCount = holder.likeCount ?: return
        likeCount.visibility = if (spec.likeCount != null) {
            likeCount.text = spec.likeCount.toString()
            // The like button gets only a weak reference, so it never keeps the count view from
            // being collected.
            holder.likeButton?.let {
                it.likeCountView = WeakReference(likeCount)
            }
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
