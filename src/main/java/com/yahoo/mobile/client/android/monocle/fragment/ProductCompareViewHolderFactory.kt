/*
 * Connects comparison-table models to their view holders. getItemViewType maps a model's class to
 * an int, createViewHolder builds the matching holder for that int, and bindViewHolder picks the
 * cast and bind call from the holder's class. The three mappings must stay consistent, because a
 * model type missing from any of them throws or is never bound. The theme is handed only to the
 * header-title and plain-item holders.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.ViewGroup
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder
import com.yahoo.mobile.client.android.monocle.view.TableViewHolderFactory

class ProductCompareViewHolderFactory(private val theme: MNCTheme) : TableViewHolderFactory() {

    /**
     * Exposes these three view type ints to the TableViewHolderFactory base class.
     */
    override val headerTitleViewType = VIEW_TYPE_HEADER_TITLE

    override val sectionViewType = VIEW_TYPE_SECTION

    override val rowTitleViewType = VIEW_TYPE_ROW_TITLE

    /**
     * Any int outside the companion constants throws IllegalStateException.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder = when (viewType) {
        VIEW_TYPE_HEADER_TITLE -> ProductCompareHeaderTitleViewHolder(parent, theme)
        VIEW_TYPE_HEADER -> ProductCompareHeaderViewHolder(parent)
        VIEW_TYPE_SECTION -> ProductCompareSectionViewHolder(parent)
        VIEW_TYPE_ROW_TITLE -> ProductCompareRowTitleViewHolder(parent)
        VIEW_TYPE_ROW_ITEM -> ProductCompareRowItemViewHolder(parent, theme)
        VIEW_TYPE_ROW_ITEM_RATING -> ProductCompareRowItemRatingViewHolder(parent)
        VIEW_TYPE_ROW_ITEM_TAGS -> ProductCompareRowItemTagsViewHolder(parent)
        else -> throw IllegalStateException("Unsupported view type $viewType")
    }

    /**
     * The is checks run top to bottom, so the rating and tags models are matched before plain
     * ProductCompareRowItem. If either of them extends that class, moving the general case higher
     * would send it to the plain item holder.
     */
    override fun getItemViewType(data: Any) = when (data) {
        is ProductCompareHeaderTitle -> VIEW_TYPE_HEADER_TITLE
        is ProductCompareHeader -> VIEW_TYPE_HEADER
        is ProductCompareSection -> VIEW_TYPE_SECTION
        is ProductCompareRowTitle -> VIEW_TYPE_ROW_TITLE
        is ProductCompareRowItemRating -> VIEW_TYPE_ROW_ITEM_RATING
        is ProductCompareRowItemTags -> VIEW_TYPE_ROW_ITEM_TAGS
        is ProductCompareRowItem -> VIEW_TYPE_ROW_ITEM
        else -> throw IllegalStateException("Unsupported view type for ${data.javaClass.simpleName}")
    }

    /**
     * The holder's class chooses the cast, so data that does not match throws ClassCastException.
     * A holder of any other class is left unbound without an error.
     */
    override fun bindViewHolder(holder: TableViewHolder, position: Int, data: Any) {
        when (holder) {
            is ProductCompareHeaderTitleViewHolder -> holder.bindTo(data as ProductCompareHeaderTitle)
            is ProductCompareHeaderViewHolder -> holder.bindTo(data as ProductCompareHeader)
            is ProductCompareSectionViewHolder -> holder.bindTo(data as ProductCompareSection)
            is ProductCompareRowTitleViewHolder -> holder.bindTo(data as ProductCompareRowTitle)
            is ProductCompareRowItemViewHolder -> holder.bindTo(data as ProductCompareRowItem)
            is ProductCompareRowItemRatingViewHolder -> holder.bindTo(data as ProductCompareRowItemRating)
            is ProductCompareRowItemTagsViewHolder -> holder.bindTo(data as ProductCompareRowItemTags)
        }
    }

    /**
     * The seven values 0 to 6 must stay distinct, or createViewHolder would build the wrong holder
     * for a model.
     */
    companion object {
        const val VIEW_TYPE_HEADER_TITLE = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_SECTION = 2
        const val VIEW_TYPE_ROW_TITLE = 3
        const val VIEW_TYPE_ROW_ITEM = 4
        const val VIEW_TYPE_ROW_ITEM_RATING = 5
        const val VIEW_TYPE_ROW_ITEM_TAGS = 6
    }
}
