/*
 * Binds a plain-text comparison cell. It applies an optional fixed row height and sets the text.
 * Selected cells draw the text in the theme's link color and show the triangle; unselected cells
 * use the black color resource and hide it.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder
import com.yahoo.mobile.client.android.monocle.view.TriangleCheckView

class ProductCompareRowItemViewHolder(parent: ViewGroup, theme: MNCTheme) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_row_item) {

    private val textView by view<AppCompatTextView>(R.id.ymnc_table_row_item_text)
    private val triangleImageView by view<TriangleCheckView>(R.id.ymnc_table_row_item_triangle_check)

    /**
     * Both colors are resolved once, when the holder is built, so binding does no lookups.
     */
    private val linkColor = theme.linkColor
    private val defaultTextColor = ContextCompat.getColor(parent.context, R.color.ymnc_srp_black)

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bindTo(data: ProductCompareRowItem) {
        // Same height rule as the tags cell: a fraction is truncated, and a null height keeps the
        // existing layout height.
        data.itemHeight?.toInt()?.let {
            (itemView.layoutParams as? RecyclerView.LayoutParams)?.let { lp ->
                lp.height = it
                itemView.layoutParams = lp
            }
        }

        with(textView) {
            text = data.itemText
            // The color is set in both branches because a recycled holder may still carry the
            // other color from its previous row.
            setTextColor(if (data.selected) linkColor else defaultTextColor)
        }

        triangleImageView.visibility = if (data.selected) View.VISIBLE else View.GONE
    }
}
