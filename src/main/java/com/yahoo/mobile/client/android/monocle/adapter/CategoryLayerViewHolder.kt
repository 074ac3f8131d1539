/*
 * Binds one row of a category-layer list: it shows the category title, or a global-search string
 * for MNCCategory.none, plus its product count, and then restyles the row relative to the selected
 * position. bindTo fills the text first, then updateSelection, updateBackground and updateAllLabel
 * each compare adapterPosition with selectedPosition, so the row's place in the list decides its
 * checkmark, colours, background and leading label. Click handling is registered once at
 * construction through eventHub on the whole item view.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.util.StringUtils

class CategoryLayerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_listitem_category_layer)) {

    /**
     * Each view is looked up by id on first access and cached for later binds.
     */
    private val dummyIndent: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_listitem_cl_indent) }

    private val productNumber: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_listitem_cl_product_count) }

    val categoryName: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_listitem_cl_category_name) }

    init {
        eventHub(this) {
            setClickableViews(itemView)
        }
    }

    val checkBox: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_listitem_cl_checkbox) }

    private fun updateSelection(selectedPosition: Int, category: MNCCategory, theme: MNCTheme, productCount: Long) {
        // Only the row at the selected position can show a checkmark, and for it the count set by
        // bindTo is replaced with currentProductCount, shown blank when zero or negative.
        if (adapterPosition == selectedPosition) {
            if (category == MNCCategory.none || !category.isFake) {
                val selectedColor = theme.linkColor
                // mutate() keeps the colour filter below from tinting other users of the same
                // drawable.
                checkBox.setImageDrawable(drawable(R.drawable.ymnc_icon_check).mutate())
                checkBox.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP)
                checkBox.visibility = View.VISIBLE
                categoryName.setTextColor(selectedColor)
                productNumber.text = if (productCount > 0) productCount.toString() else ""
            } else {
                // A fake category at the selected position is greyed out with no checkmark and no
                // count.
                categoryName.setTextColor(color(R.color.ymnc_light_grey2))
                checkBox.visibility = View.GONE
                productNumber.text = ""
            }
        } else {
            // Rows that are not selected keep the count written by bindTo.
            categoryName.setTextColor(color(R.color.ymnc_grey))
            checkBox.visibility = View.GONE
        }
    }

    private fun updateAllLabel(selectedPosition: Int) {
        // Rows after the selection get a label, the one-character form when the selection is row
        // 0. Example: with selectedPosition 2, rows 3 and later get the two-character label, row 2
        // gets the one-character label from the check below, and rows 0 and 1 stay blank.
        dummyIndent.text = if (adapterPosition > selectedPosition) {
            if (selectedPosition == 0) "全" else "全部"
        } else {
            ""
        }

        if (selectedPosition > 0 && adapterPosition == selectedPosition) {
            dummyIndent.text = "全"
        }
    }

    fun bindTo(category: MNCCategory, theme: MNCTheme, selectedPosition: Int, currentProductCount: Long) {
        if (category == MNCCategory.none) {
            categoryName.setText(R.string.ymnc_search_global)
            productNumber.text = ""
        } else {
            categoryName.text = StringUtils.decodeHtmlText(category.title)
            productNumber.text = if (category.productCount > 0) {
                category.productCount.toString()
            } else {
                ""
            }
        }

        // These run after the text is filled, because updateSelection may overwrite the product
        // count.
        updateSelection(selectedPosition, category, theme, currentProductCount)
        updateBackground(selectedPosition)
        updateAllLabel(selectedPosition)
    }

    private fun updateBackground(selectedPosition: Int) {
        // Example: with selectedPosition 3, rows 0 and 1 get the filter-bar background and rows 2
        // onward have it cleared. Resource id 0 removes the background.
        if (adapterPosition <= selectedPosition - 2) {
            itemView.setBackgroundResource(R.drawable.ymnc_filterbar_background)
        } else {
            itemView.setBackgroundResource(0x0)
        }
    }
}
