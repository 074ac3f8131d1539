/*
 * Turns a mixed list of keyword strings and image-search entrances into RecyclerView rows for a
 * flexbox-laid-out keyword area. The adapter is itself the list: it delegates MutableList to a
 * DefaultDataSet, so callers fill it with clear and add, then notify, and getItemCount reads the
 * same size. Each item's class, and for entrances its display mode, picks one of three view types.
 * onCreateViewHolder builds the matching holder, caps keyword chip width from itemMaxWidth, and
 * applies the shared configuration to every holder.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceListViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.ImageSearchEntrance

/**
 * This adapter is designed to be used with [com.google.android.flexbox.FlexboxLayoutManager].
 * Accepted view types: [String], [ImageSearchEntrance]
 */
internal class KeywordDdItemAdapter(private val theme: MNCTheme) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter, MutableList<Any> by DefaultDataSet() {
    /**
     * Supplies the configuration exposed below, which onCreateViewHolder applies to each new
     * holder.
     */
    private val configurableAdapter = DefaultConfigurableAdapter()

    /**
     * Width cap for keyword chips. It is read only when a keyword holder is created, so holders
     * that already exist keep the cap they were given.
     */
    var itemMaxWidth: Int? = null

    override fun getItemCount() = size
    override fun getItemViewType(position: Int): Int {
        // Any item that is neither a String nor an ImageSearchEntrance makes error() throw
        // IllegalStateException, so the list must hold only these two kinds.
        return when (val item = this[position]) {
            is String -> VIEW_TYPE_MNC_KEYWORD
            is ImageSearchEntrance -> {
                // Grid entrances map to type 2, and every other display mode maps to type 3.
                if (item.displayMode == MNCDisplayMode.Grid) {
                    VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_GRID
                } else {
                    VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_LIST
                }
            }
            else -> error("Unsupported view type at position: $position")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this[position]
        holder.setData(position, item)
        // Only keyword holders need text binding; entrance holders get nothing beyond setData.
        when (holder) {
            is KeywordDdItemViewHolder -> holder.bindTo(item as String)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            VIEW_TYPE_MNC_KEYWORD -> {
                KeywordDdItemViewHolder(parent, theme = theme).apply {
                    // The cap is applied only when the parent supplied FlexboxLayoutManager
                    // params. Otherwise the chip keeps whatever width its layout gives it.
                    val lp = itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
                    if (lp != null) {
                        val maxWidth = itemMaxWidth
                        // Without a configured width, fall back to the largest size a flex item accepts
                        lp.maxWidth = maxWidth ?: 0xFFFFFF
                        // Assigned back so the view picks up the changed params.
                        itemView.layoutParams = lp
                    }
                }
            }
            VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_GRID -> {
                KeywordDdImageSearchEntranceGridViewHolder(parent, theme = theme)
            }
            VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_LIST -> {
                KeywordDdImageSearchEntranceListViewHolder(parent, theme = theme)
            }
            else -> error("Unsupported view type: $viewType")
        }

        // Every holder type, not just keywords, gets the shared configuration before it is
        // returned.
        configuration.applyTo(viewHolder)
        return viewHolder
    }

    override val configuration: AdapterConfiguration get() = configurableAdapter.configuration

    companion object {
        private const val VIEW_TYPE_MNC_KEYWORD = 1
        private const val VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_GRID = 2
        private const val VIEW_TYPE_MNC_IMAGE_SEARCH_ENTRANCE_LIST = 3
    }
}
