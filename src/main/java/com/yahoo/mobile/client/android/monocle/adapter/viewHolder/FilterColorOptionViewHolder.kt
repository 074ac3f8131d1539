/*
 * Binds one colour choice of a filter into a list row: the filter name, a swatch looked up by that
 * name in the given colour configs, an optional outline, and a tick with its border shown only
 * when the option is checked. The constructor inflates the row and registers the whole item view
 * as clickable through eventHub, and bindTo runs again each time the holder is reused.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

class FilterColorOptionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    parent.inflateItemView(R.layout.ymnc_item_filter_color_option)
) {

    /**
     * The five views are found lazily on first use, so each lookup runs once per holder however
     * often bindTo is called.
     */
    private val colorContainer: MaterialCardView by lazy { itemView.findViewById<MaterialCardView>(R.id.ymnc_filter_color_container) }
    private val colorView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_filter_color) }
    private val tickBorderView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_filter_color_tick_border) }
    private val tickView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_filter_color_tick) }
    private val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_filter_color_name) }

    init {
        eventHub {
            setClickableViews(
                itemView
            )
        }
    }

    fun bindTo(
        filter: MNCUiFilter,
        isChecked: Boolean,
        theme: MNCTheme,
        colorConfigs: Map<String, FilterColorConfig>
    ) {
        val name = filter.name
        nameView.apply {

            this.text = name
            isSelected = isChecked
        }

        // Configs are keyed by the display name, so a name with no entry gives a null config and
        // both the swatch and outline steps below are skipped, leaving those views as they already
        // were.
        val config: FilterColorConfig? = colorConfigs[name]

        config?.bgResId?.let { bgResId ->
            colorView.setImageDrawable(
                drawable(
                    bgResId
                )
            )
        }

        // The outline width is set only together with a colour; an entry without strokeColor
        // changes neither.
        config?.strokeColor?.let { strokeColor ->
            colorContainer.strokeWidth =
                dpInt(1)
            colorContainer.strokeColor = strokeColor
        }


        tickView.visibility =
            if (isChecked) View.VISIBLE else View.GONE

        tickBorderView.visibility =
            if (isChecked) View.VISIBLE else View.GONE

        // The tint is applied only when checked, since an unchecked border is GONE; SRC_ATOP
        // paints the link colour only where the border image is opaque, so its shape is kept.
        tickBorderView.apply {
            if (isChecked) {
                ImageViewCompat.setImageTintList(
                    this,
                    ColorStateList.valueOf(theme.linkColor)
                )
                ImageViewCompat.setImageTintMode(
                    this,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }
}
