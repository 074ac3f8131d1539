/*
 * Shows a section's color filter options as a grid, keeping only filters whose name has an entry
 * in a color config map. The same map goes to the adapter, which can look up each option's color
 * there. Click handling toggles an option and updates the filter set, the hint list, the selected
 * count and the listener, as in the checkbox section. createFilterViews builds the adapter once
 * and refills it on each call, and destroy detaches it.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.FilterColorOptionViewHolder
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig
import com.yahoo.mobile.client.android.monocle.filters.config.ColorConfigs
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.ColorFilterOptionAdapter

class ColorFilterSectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FilterSectionLayout(context, attrs, defStyleAttr) {

    /**
     * Built once per view; it is used both to drop unknown filters and as the adapter's color
     * source.
     */
    private val colorConfigs: Map<String, FilterColorConfig> = ColorConfigs.createColorConfigs()

    private val optionClickListener = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder: RecyclerView.ViewHolder = event.holder
            val config = holder.getConfiguration()
            val data = config.data

            (data as? FilterOptionData)?.let {
                val filter = it.filter
                val isChecked = !it.isChecked

                // filterSet is read with a safe call, so a null set skips the update, but the
                // hint, the row refresh and the listener call still happen.
                this@ColorFilterSectionLayout.filterSet?.updateFilter(filter, isChecked)

                if (isChecked) {
                    if (!hintTextList.contains(filter.name)) {
                        hintTextList.add(filter.name)
                        selectedCount++
                    }
                } else if (hintTextList.remove(filter.name)) {
                    selectedCount--
                }

                it.isChecked = isChecked
                adapter?.notifyItemChanged(holder.adapterPosition)

                updateHintText()
                onFilterChangedListener?.onFiltersChanged(this@ColorFilterSectionLayout.filterSet, filter, sectionTitle)
            }
        }
    }

    /**
     * For example, if three filters arrive and only two names have a color config, only those two
     * reach the parent's conversion, in their original order.
     */
    override fun convertItemDataList(filters: List<MNCUiFilter>): List<FilterOptionData>? {
        // Keep only filters that have a known color config
        val colorFilters = filters.toMutableList()
        // The input is copied first so the caller's list is untouched; removing through the
        // iterator avoids a ConcurrentModificationException during the loop.
        colorFilters.iterator().let {
            while (it.hasNext()) {
                if (colorConfigs[it.next().name] == null) {
                    it.remove()
                }
            }
        }

        return super.convertItemDataList(colorFilters)
    }

    /**
     * Unlike the checkbox section, this never passes sectionTitle to the adapter.
     */
    override fun createFilterViews() {
        if (filters.isNullOrEmpty()) {
            return
        }

        val adapter = this.adapter ?: ColorFilterOptionAdapter(
            property = property,
            theme = theme,
            colorConfigs = colorConfigs
        ).also {
            this.adapter = it
            it.eventHub {
                setOnClickListener(
                    FilterColorOptionViewHolder::class.java,
                    optionClickListener
                )
            }
            recycleView.layoutManager = GridLayoutManager(context, rowColumns)
            recycleView.adapter = it
        }

        // Clearing before addAll makes each call replace the option list rather than append to it.
        adapter.clear()

        adapter.addAll(filters?.let {
            convertItemDataList(it)
        } ?: emptyList())

        setDefaultHintsText()
        adapter.notifyDataSetChanged()
    }

    override fun destroy() {
        // Dropping both references lets a later createFilterViews call build a new adapter and
        // attach it again.
        adapter = null
        recycleView.adapter = null
        super.destroy()
    }
}
