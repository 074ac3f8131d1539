/*
 * Copies a MerchantDdPresentSpec onto a merchant DD view, for either the original or the V2 view
 * holder. Both bindTo overloads set the logo, badge, name, more button, rating and flagship badge
 * from the spec in the same way. Only the original overload also applies the custom like-button
 * style and tags the like button with the merchant.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

import androidx.core.view.isVisible

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolderV2

internal class MerchantDdPresenter(private val spec: MerchantDdPresentSpec) {
    fun bindTo(holder: MerchantDdViewHolder) {
        // A spec without a merchant binds nothing, so the views keep whatever they showed before.
        spec.merchant?.let { merchant ->
            holder.merchantDdView.apply {
                setData(merchant)
                logoView.loadImage(spec.logoUrl)

                badgeView.apply {
                    // The badge appears only when the flag is set and a resource id exists.
                    // setImageResource runs inside the branch, so a null id is never passed.
                    visibility = if (spec.showLogoBadge && spec.logoBadgeResId != null) {
                        setImageResource(spec.logoBadgeResId)
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                nameView.text = spec.merchantName

                moreButtonGroup.isVisible = spec.showMoreButton
                // The chosen merchant is attached under the ymnc_srp_tag_merchant key, even when
                // the button group is hidden.
                moreButton.setTag(R.id.ymnc_srp_tag_merchant, merchant)
                // Specs with a null label, such as the Store and Sas ones, fall back to the
                // generic more-merchants text.
                moreView.text = spec.moreButtonText ?: string(R.string.ymnc_more_merchants)

                ratingView.apply {
                    // Hiding leaves the previous text in place. Only the visibility changes.
                    if (spec.showRating) {
                        text = spec.ratingScore
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                flagshipBadgeView.apply {
                    isVisible = spec.showFlagshipBadge
                }

                likeButton.apply {
                    setStyle(spec.customLikeButtonStyle)
                    setTag(R.id.ymnc_srp_tag_merchant, merchant)
                    isVisible = spec.showLikeButton
                }
            }
        }
    }

    fun bindTo(holder: MerchantDdViewHolderV2) {
        spec.merchant?.let { merchant ->
            holder.merchantDdView.apply {
                setData(merchant)
                logoView.loadImage(spec.logoUrl)

                badgeView.apply {
                    visibility = if (spec.showLogoBadge && spec.logoBadgeResId != null) {
                        setImageResource(spec.logoBadgeResId)
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                nameView.text = spec.merchantName

                moreButtonGroup.isVisible = spec.showMoreButton
                moreButton.setTag(R.id.ymnc_srp_tag_merchant, merchant)
                moreView.text = spec.moreButtonText ?: string(R.string.ymnc_more_merchants)

                ratingView.apply {
                    if (spec.showRating) {
                        text = spec.ratingScore
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                flagshipBadgeView.apply {
                    isVisible = spec.showFlagshipBadge
                }

                // Unlike the original overload, this sets no custom style or merchant tag on the
                // like button.
                likeButton.apply {
                    isVisible = spec.showLikeButton
                }
            }
        }
    }
}
