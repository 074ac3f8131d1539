/*
 * Builds one radio-button row for a filter section. Construction inflates the row layout and
 * styles the button once, with text size, a selector drawable, equal padding on all sides and a
 * tint from the theme's link colour. bindTo later fills the row from an option. Because the
 * styling is done in init, recycled rows keep it, and bindTo changes only the text, id,
 * description and checked state.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

internal class RadioButtonViewHolder(
    parent: ViewGroup,
    theme: MNCTheme
) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_filter_radio_button)) {
    /**
     * Looked up lazily from itemView, but init touches it first, so the lookup happens during
     * construction.
     */
    private val radioButton by lazy { itemView.findViewById<AppCompatRadioButton>(R.id.ymnc_filter_radio_button) }

    init {
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize(R.dimen.ymnc_filter_option_text_size).toFloat())

        radioButton.setButtonDrawable(R.drawable.ymnc_filter_radio_selector)
        val radioButtonPadding: Int = pixelOffset(R.dimen.ymnc_filter_checkbox_radio_padding)
        radioButton.setPadding(radioButtonPadding, radioButtonPadding, radioButtonPadding, radioButtonPadding)

        CompoundButtonCompat.setButtonTintList(radioButton, FilterSectionLayout.createCompoundButtonTintList(itemView.context, theme.linkColor))
        // SRC_ATOP keeps the tint within the selector drawable's drawn pixels.
        CompoundButtonCompat.setButtonTintMode(radioButton, PorterDuff.Mode.SRC_ATOP)

        eventHub {
            setClickableViews(radioButton)
        }
    }

    fun bindTo(option: FilterOptionData, sectionTitle: String?) {
        val filter = option.filter
        val name = filter.name
        // Joins the section title and filter name with an underscore, so "Price" and "Low" give
        // "Price_Low". A null title appears as the text "null".
        radioButton.contentDescription = sectionTitle + "_" + name
        radioButton.text = filter.name
        // The button's view id follows the filter's id, so it changes whenever the row is rebound.
        radioButton.id = filter.id
        radioButton.isChecked = option.isChecked
    }
}
