/*
 * Shows a section of filter options as a grid of radio buttons, where tapping one option checks it
 * and unchecks the others. createFilterViews builds the RadioButtonOptionAdapter once, wires
 * optionClickListener to each RadioButtonViewHolder through the adapter's event hub, and refills
 * the adapter from filters on each later call. A tap passes from the holder's configuration data
 * to the adapter's checked flags, then to hintView and filterSet, and finally to
 * onFilterChangedListener.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.RadioButtonOptionAdapter
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.RadioButtonViewHolder

class RadioButtonFilterSectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FilterSectionLayout(context, attrs, defStyleAttr) {

    private val optionClickListener = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // Taps whose holder data is not a FilterOptionData are ignored, and no state changes.
            val data = (event.holder.getConfiguration().data as? FilterOptionData) ?: return

            val filter = data.filter
            // The tapped option is always checked by the loop below, including when it was
            // already checked.
            val isChecked = true

            hintView.text = filter.name
            //uncheck all other options and check the selected option
            adapter?.forEach {
                // Options are matched by uniqueKey rather than by identity, so a different object
                // with the same key as the tapped option is also checked.
                it.isChecked = filter.uniqueKey == it.filter.uniqueKey
            }
            adapter?.notifyDataSetChanged()
            // filterSet is updated before the listener runs, so the listener receives a set that
            // already holds the new choice.
            filterSet.updateFilter(filter, isChecked)
            onFilterChangedListener?.onFiltersChanged(filterSet, filter, sectionTitle)
        }
    }

    override fun createFilterViews() {
        // With no filters the method returns before setDefaultHintsText, and any list built
        // earlier stays in the adapter.
        if (filters.isNullOrEmpty()) {
            return
        }

        val selectedAdapter = adapter

        if (selectedAdapter == null) {
            val newAdapter = RadioButtonOptionAdapter(property, theme)
            adapter = newAdapter

            newAdapter.eventHub {
                setOnClickListener(RadioButtonViewHolder::class.java, optionClickListener)
            }
            // rowColumns is passed as the grid's span count.
            recycleView.layoutManager = GridLayoutManager(context, rowColumns)
            recycleView.adapter = newAdapter

            newAdapter.sectionTitle = sectionTitle
            newAdapter.clear()
            val optionDataList = filters?.let { convertItemDataList(it) }
            newAdapter.addAll(optionDataList.orEmpty())
            newAdapter.notifyDataSetChanged()
        } else {
            selectedAdapter.sectionTitle = sectionTitle
            selectedAdapter.clear()
            val optionDataList = filters?.let { convertItemDataList(it) }
            selectedAdapter.addAll(optionDataList.orEmpty())
            selectedAdapter.notifyDataSetChanged()
        }

        setDefaultHintsText()
    }
}
