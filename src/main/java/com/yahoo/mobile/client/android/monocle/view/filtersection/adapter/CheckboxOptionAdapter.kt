/*
 * Feeds FilterOptionData rows into CheckBoxViewHolder items, all of one view type. setData
 * replaces the list, and for lists longer than POOL_THRESHOLD it prebuilds one checkbox per
 * option. onCreateViewHolder then takes checkboxes from that pool in order and builds new ones
 * once the pool runs out.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData

internal open class CheckboxOptionAdapter(property: MNCAppProperty,
                            theme: MNCTheme) : FilterOptionAdapter(property, theme) {

    /**
     * Pre-created CheckBoxes handed out when creating view holders for large option lists.
     */
    private val checkBoxPool = mutableListOf<AppCompatCheckBox>()
    /**
     * Index of the next pooled checkbox to hand out; setData resets it to 0.
     */
    private var poolIndex = 0

    /** Synchronized - Only one to acquire at a time.  */
    @Synchronized
    private fun acquireCheckBox(): AppCompatCheckBox? {
        if (checkBoxPool.isNotEmpty() && poolIndex < checkBoxPool.size) {
            val wrapper = checkBoxPool[poolIndex]
            poolIndex++
            return wrapper
        }
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = get(position)
        holder.setData(position, option)

        if (holder is CheckBoxViewHolder) {
            holder.bindTo(option, sectionTitle, theme, property)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A null from the pool, whether the pool is empty or used up, falls back to a fresh
        // checkbox.
        val checkBox = acquireCheckBox() ?: AppCompatCheckBox(parent.context)

        val holder = CheckBoxViewHolder(checkBox)
        configuration.applyTo(holder)
        return holder
    }

    override fun getItemViewType(position: Int) = VIEW_TYPE_CHECK_BOX

    /**
     * Does not notify the RecyclerView, so callers must call notifyDataSetChanged after it.
     */
    fun setData(context: Context, options: List<FilterOptionData>) {
        clear()
        addAll(options)
        poolIndex = 0
        checkBoxPool.clear()

        // Example: 25 options prebuild 25 checkboxes, while 20 options leave the pool empty,
        // because the check is strictly greater than.
        if (options.size > POOL_THRESHOLD) {
            options.indices.forEach { _ ->
                checkBoxPool.add(AppCompatCheckBox(context))
            }
        }
    }

    companion object {
        private const val POOL_THRESHOLD = 20

        const val VIEW_TYPE_CHECK_BOX = 1
    }
}
