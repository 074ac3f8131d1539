/*
 * Shows a section's title text. Unlike the row holders, it registers no clickable views with
 * eventHub.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.ViewGroup
import android.widget.TextView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder

class ProductCompareSectionViewHolder(parent: ViewGroup) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_section) {

    /**
     * Looked up once, when the holder is built.
     */
    private val sectionTextView = itemView.findViewById<TextView>(R.id.ymnc_table_section)

    fun bindTo(data: ProductCompareSection) {
        with(sectionTextView) {
            text = data.sectionTitle
        }
    }
}
