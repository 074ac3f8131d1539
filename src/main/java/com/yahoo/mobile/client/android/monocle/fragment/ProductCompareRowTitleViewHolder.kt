/*
 * Shows a row's title text in the comparison table. At construction, the item view is registered
 * as clickable through eventHub.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.ViewGroup
import android.widget.TextView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder

class ProductCompareRowTitleViewHolder(parent: ViewGroup) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_row_title) {

    /**
     * Looked up once with findViewById when the holder is built, not through the view delegate.
     */
    private val rowTitleView = itemView.findViewById<TextView>(R.id.ymnc_table_row_title_text)

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    /**
     * Only rowTitle is applied to the view here.
     */
    fun bindTo(data: ProductCompareRowTitle) {
        with(rowTitleView) {
            text = data.rowTitle
        }
    }
}
