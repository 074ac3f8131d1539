/*
 * Shows a section's filter options as a grid of checkboxes in a RecyclerView. createFilterViews
 * builds the adapter and its click wiring once, then refills it from the inherited filters on
 * every call. A click flips the option's checked flag and updates the inherited filterSet, hint
 * list and selected count. It then refreshes that row and reports the change to
 * onFilterChangedListener. destroy drops the adapter before handing off to the parent.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.CheckBox

import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.CheckBoxViewHolder
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.CheckboxOptionAdapter

class CheckBoxFilterSectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FilterSectionLayout(context, attrs, defStyleAttr) {

    private val optionClickListener = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder: RecyclerView.ViewHolder = event.holder
            val config = holder.getConfiguration()
            val data = config.data

            (data as? FilterOptionData)?.let {
                val filter = it.filter
                // The new state is the inverse of the one stored on the option data, so each click
                // toggles it.
                val isChecked = !it.isChecked
                filterSet.updateFilter(filter, isChecked)
                if (isChecked) {
                    // The contains guard keeps a name that is already listed from being added
                    // twice or counted twice.
                    if (!hintTextList.contains(filter.name)) {
                        hintTextList.add(filter.name)
                        selectedCount++
                    }
                } else if (hintTextList.remove(filter.name)) {
                    // The count only drops when a name was actually removed, so it moves in step
                    // with the hint list.
                    selectedCount--
                }

                it.isChecked = isChecked
                adapter?.notifyItemChanged(holder.adapterPosition)

                updateHintText()
                onFilterChangedListener?.onFiltersChanged(filterSet, filter, sectionTitle)
            }
        }
    }

    override fun createFilterViews() {
        if (filters.isNullOrEmpty()) {
            return
        }

        // The adapter, click listener and grid layout manager are created on the first call only;
        // later calls reuse them and just replace the items.
        val adapter = this.adapter ?: CheckboxOptionAdapter(property = property, theme = theme).also {
            this.adapter = it
            it.eventHub {
                setOnClickListener(
                    CheckBoxViewHolder::class.java,
                    optionClickListener
                )
            }

            recycleView.layoutManager = GridLayoutManager(context, rowColumns)
            recycleView.adapter = it
        }

        adapter.sectionTitle = sectionTitle
        adapter.clear()

        // convertItemDataList may return null, in which case the adapter is left empty after the
        // clear.
        adapter.addAll(filters?.let {
            convertItemDataList(it)
        } ?: emptyList())

        // Hints are reset after the items are replaced, before the full refresh.
        setDefaultHintsText()
        adapter.notifyDataSetChanged()
    }

    override fun destroy() {
        // Detaching the adapter from the RecyclerView lets the next createFilterViews call build a
        // fresh one.
        adapter = null
        recycleView.adapter = null
        super.destroy()
    }

    companion object {
        @JvmStatic
        fun initCompoundDrawable(context: Context, checkBox: CheckBox, padding: Int, linkColor: Int) {
            checkBox.setPadding(padding, padding, padding, padding)
            checkBox.setButtonDrawable(R.drawable.ymnc_filter_checkbox_selector)

            CompoundButtonCompat.setButtonTintList(checkBox, FilterSectionLayout.createCompoundButtonTintList(context, linkColor))
            CompoundButtonCompat.setButtonTintMode(checkBox, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
