/*
 * Holds one FilterSectionLayout and, on each bind, copies a section's expand state and column
 * count into it. It then runs filter visibility processing and passes the data and listeners on to
 * the layout.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.uimodel.FilterSectionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

internal class FilterSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The cast throws ClassCastException for any other view; FilterSectionAdapter only creates
     * FilterSectionLayout rows.
     */
    private val layout: FilterSectionLayout = itemView as FilterSectionLayout

    fun bind(
            section: FilterSectionData,
            conditionData: MNCSearchConditionData,
            onFilterSectionExpandListener: FilterSectionLayout.OnFilterSectionExpandListener,
            onFilterChangedListener: MNCFilterDialogFragment.OnFilterChangedListener) {
        layout.apply {
            setIsExpanded(section.isTargetToOpen)
            rowColumns = section.rowColumns
            // Runs on the section's uiFilters before setData, so the layout reads the already
            // processed filters.
            FilterConfigUtils.processFilterVisibility(conditionData, section.uiFilters)
            setData(section, conditionData, onFilterSectionExpandListener, onFilterChangedListener)
        }
    }
}
