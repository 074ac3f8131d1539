package com.yahoo.mobile.client.android.monocle.fragment

import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.MNCProductCompareTableHeaderView
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder

/**
 * A compared product's column header: the whole cell opens the product, its close and like
 * buttons are reported as their own clicks.
 */
class ProductCompareHeaderViewHolder(parent: ViewGroup) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_header) {

    private val headerView = itemView.findViewById<MNCProductCompareTableHeaderView>(R.id.ymnc_table_header)

    init {
        eventHub {
            setClickableViews(itemView, *headerView.clickableViews)
        }
    }

    fun bindTo(data: ProductCompareHeader) {
        headerView.setData(data)
    }

    fun isLiked(): Boolean = headerView.isLiked
}

/**
 * The table's corner cell: a switch between showing and hiding the rows whose values are all the
 * same.
 */
class ProductCompareHeaderTitleViewHolder(parent: ViewGroup, private val theme: MNCTheme) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_header_title) {

    private val titleView = itemView.findViewById<TextView>(R.id.ymnc_table_header_title)

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bindTo(data: ProductCompareHeaderTitle) {
        titleView.setText(
            if (data.showSameSpecValues) R.string.ymnc_product_compare_hide_same_specs else R.string.ymnc_product_compare_show_same_specs
        )
        titleView.setTextColor(theme.linkColor)
    }
}

/**
 * A rating cell of the comparison table.
 */
class ProductCompareRowItemRatingViewHolder(parent: ViewGroup) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_row_item_rating) {

    private val ratingBar = itemView.findViewById<RatingBar>(R.id.ymnc_table_row_item_rating)

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bindTo(data: ProductCompareRowItemRating) {
        data.itemHeight?.let {
            itemView.layoutParams = itemView.layoutParams.apply { height = it }
        }
        ratingBar.rating = data.rating
    }
}
