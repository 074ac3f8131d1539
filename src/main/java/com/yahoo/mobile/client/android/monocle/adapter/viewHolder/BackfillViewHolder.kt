/*
 * Writes a one-line notice into a search-results row explaining why backfill items follow,
 * choosing the message from whichever backfill source applies. bindTo checks the three sources in
 * a fixed order: backfill items on the result itself, then cross-property products, then merchant
 * sellers. The first match sets the text, the container's divider and its bottom margin. The two
 * views are looked up lazily from the row view, once each per holder.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class BackfillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Resolved on first use; its layout params are cast to RecyclerView.LayoutParams in bindTo, so
     * this view has to be the row's top-level item view.
     */
    private val containerView: LinearLayout by lazy {
        itemView.findViewById<LinearLayout>(R.id.ymnc_srp_backfill_content_container)
    }
    private val contentTextView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_srp_backfill_content)
    }

    /**
     * False for both a null map and an empty map, so either one skips the cross-property branch.
     */
    private fun hasCpBackfillProducts(
        cpBackfillProductData: Map<String, MNCSearchResult>?
    ) = !cpBackfillProductData.isNullOrEmpty()

    /**
     * A null result and a null or empty seller value both give false.
     */
    private fun hasSellers(merchantBackfillResult: MNCSearchResult?) =
        !merchantBackfillResult?.seller.isNullOrEmpty()

    fun bindTo(
        originalConditionData: MNCSearchConditionData,
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult,
        cpBackfillProductData: Map<String, MNCSearchResult>?,
        merchantBackfillResult: MNCSearchResult?
    ) {
        // The margin changes below write to this params object in place.
        val layoutParams = containerView.layoutParams as RecyclerView.LayoutParams
        val keyword = conditionData.keyword
        // Only the first matching branch runs. If none match, text, divider and margin keep
        // whatever an earlier bind of this recycled holder left.
        when {
            !searchResult.backFill.isNullOrEmpty() -> {
                // Uses the original condition's category or cluster name, while the other two
                // branches use the current condition's keyword.
                val categoryOrClusterName = originalConditionData.categoryOrClusterName
                contentTextView.text = string(
                    R.string.ymnc_search_no_content_backfill_in_category,
                    categoryOrClusterName
                )
                containerView.dividerDrawable =
                    drawable(R.drawable.ymnc_filter_divider)
                layoutParams.bottomMargin =
                    pixelOffset(R.dimen.ymnc_item_common_margin_s)
            }
            hasCpBackfillProducts(cpBackfillProductData) -> {
                contentTextView.text = string(R.string.ymnc_cross_property_backfill_message, keyword)
                // Cleared because a recycled holder may still carry the divider from the first
                // branch.
                containerView.dividerDrawable = null
                layoutParams.bottomMargin = 0
            }
            hasSellers(merchantBackfillResult) -> {
                contentTextView.text = string(R.string.ymnc_merchant_backfill_message, keyword)
                containerView.dividerDrawable = null
                layoutParams.bottomMargin = 0
            }
        }
    }
}
