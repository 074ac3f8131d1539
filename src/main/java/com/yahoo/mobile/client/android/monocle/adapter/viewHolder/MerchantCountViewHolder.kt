/*
 * Shows the header row above merchant results: a product count with a colored tail and an optional
 * sort button. The constructor inflates its own layout from the parent, and init passes the sort
 * button to setClickableViews inside eventHub once. bindTo must run on each bind to refresh the
 * text, the visibility and the tint.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.graphics.PorterDuff
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isActivatedDefaultSort
import com.yahoo.mobile.client.android.monocle.util.StringUtils

class MerchantCountViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_srp_merchant_title_separater)) {

    private val productNumber = itemView.findViewById<TextView>(R.id.ymnc_srp_title_product_number)
    private val sortButton = itemView.findViewById<ImageButton>(R.id.ymnc_srp_title_sort)

    /**
     * Formats the total through StringUtils.getNumberStringWithComma into the header string, then
     * colors everything after the first space. If the text were "Shops 1,234", the space is at
     * index 5, start is 6 and "1,234" is colored; with no space, indexOf gives -1, start is 0 and
     * no span is set.
     */
    private fun createHeaderText(total: Int): SpannableString {
        val text = R.string.ymnc_flagship_header.string(StringUtils.getNumberStringWithComma(total.toDouble()))
        return SpannableString(text).apply {
            val start = text.indexOf(" ") + 1
            if (start > 0) {
                setSpan(
                        ForegroundColorSpan(R.color.ymnc_search_hint_color_light.color()), start, text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
            }
        }
    }

    init {
        eventHub {
            this.setClickableViews(sortButton)

        }

    }


    fun bindTo(showSortButton: Boolean, theme: MNCTheme, conditionData: MNCSearchConditionData, totalCount: Int) {
        productNumber.text = createHeaderText(totalCount)
        sortButton.visibility = if (showSortButton) View.VISIBLE else View.GONE
        // mutate() keeps the tint change on this drawable rather than on state shared with other
        // drawables loaded from the same resource; the default sort clears the tint, and any other
        // sort applies theme.linkColor.
        sortButton.drawable?.apply {
            if (conditionData.isActivatedDefaultSort) {
                mutate().colorFilter = null
            } else {
                mutate().setColorFilter(theme.linkColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Gives callers the sort button typed only as View.
     */
    fun getSortButton(): View = sortButton
}
