/*
 * Binds one FilterOptionData to a checkbox that is itself the row's item view. The constructor
 * registers the checkbox as the holder's clickable view. bindTo then copies the name, id, checked
 * flag and filter object into the checkbox and applies text size and drawable styling. Last, it
 * hands the checkbox to the app property's condition decorator.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.CheckBoxFilterSectionLayout

internal class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item view must be an AppCompatCheckBox, and any other view fails this cast when the
     * holder is built.
     */
    val checkBox: AppCompatCheckBox = itemView as AppCompatCheckBox

    init {
        eventHub {
            setClickableViews(checkBox)
        }
    }

    fun bindTo(option: FilterOptionData,
               sectionTitle: String?,
               theme: MNCTheme,
               property: MNCAppProperty) {
        val filterOption = option.filter

        // the content description for accessibility
        checkBox.contentDescription = "${sectionTitle}_${filterOption.name}"
        // The tag keeps the whole filter object, and the view id becomes the filter's id.
        checkBox.tag = filterOption
        checkBox.text = filterOption.name
        checkBox.id = filterOption.id
        checkBox.isChecked = option.isChecked
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize(R.dimen.ymnc_filter_option_text_size).toFloat())
        // Set on every bind, so a reused checkbox never keeps other layout params.
        checkBox.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        CheckBoxFilterSectionLayout.initCompoundDrawable(itemView.context, checkBox,
            pixelOffset(R.dimen.ymnc_filter_checkbox_radio_padding), theme.linkColor)
        property.conditionDecorator.decorateFilterOption(checkBox, option)
    }
}
