/*
 * Builds the table of colour choices for a filter, where each entry is named by a label string
 * resource and given a background resource through the filterColors builder. Plain colours point
 * bgResId at colour resources, while patterns, materials and the catch-all entry point it at
 * drawables. So the same field carries two kinds of resource id, and whatever reads it has to
 * handle both. White alone also sets strokeColor, giving it an outline resource.
 */
package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig
import com.yahoo.mobile.client.android.monocle.filters.filterColors

/**
 * Holds no fields of its own, so the table exists only in what createColorConfigs returns.
 */
internal object ColorConfigs {

    /**
     * Each call runs the builder block again instead of returning a stored map, so a caller that
     * needs the table more than once should keep its own reference to the result.
     */
    fun createColorConfigs(): Map<String, FilterColorConfig> {
        // Each color call names an entry by a string resource id and sets that entry's fields in
        // its trailing block. The builder collects these entries into the returned Map keyed by
        // String.
        return filterColors {

            // White is the only entry that sets strokeColor. Every other entry keeps whatever
            // default FilterColorConfig gives that field.
            color(R.string.ymnc_filter_color_white) {
                bgResId = R.color.ymnc_filter_color_white
                strokeColor = R.color.ymnc_filter_color_stroke
            }

            // From here through purple, the entries differ only in their label and their R.color
            // background.
            color(R.string.ymnc_filter_color_cream) {
                bgResId = R.color.ymnc_filter_color_cream
            }

            color(R.string.ymnc_filter_color_khaki) {
                bgResId = R.color.ymnc_filter_color_khaki
            }

            color(R.string.ymnc_filter_color_blanchedalmond) {
                bgResId = R.color.ymnc_filter_color_blanchedalmond
            }

            color(R.string.ymnc_filter_color_grey) {
                bgResId = R.color.ymnc_filter_color_grey
            }

            color(R.string.ymnc_filter_color_cafe) {
                bgResId = R.color.ymnc_filter_color_cafe
            }

            color(R.string.ymnc_filter_color_black) {
                bgResId = R.color.ymnc_filter_color_black
            }

            color(R.string.ymnc_filter_color_pink) {
                bgResId = R.color.ymnc_filter_color_pink
            }

            color(R.string.ymnc_filter_color_fuchisia) {
                bgResId = R.color.ymnc_filter_color_fuchisia
            }

            color(R.string.ymnc_filter_color_red) {
                bgResId = R.color.ymnc_filter_color_red
            }

            color(R.string.ymnc_filter_color_orange) {
                bgResId = R.color.ymnc_filter_color_orange
            }

            color(R.string.ymnc_filter_color_yellow) {
                bgResId = R.color.ymnc_filter_color_yellow
            }

            color(R.string.ymnc_filter_color_green) {
                bgResId = R.color.ymnc_filter_color_green
            }

            color(R.string.ymnc_filter_color_blue) {
                bgResId = R.color.ymnc_filter_color_blue
            }

            color(R.string.ymnc_filter_color_purple) {
                bgResId = R.color.ymnc_filter_color_purple
            }
            // From here to the end, bgResId takes R.drawable ids instead of R.color ids. These
            // cover swatches such as multiple, metallic, pattern and material finishes.
            color(R.string.ymnc_filter_color_multiple) {
                bgResId = R.drawable.ymnc_icon_color_multiple
            }
            color(R.string.ymnc_filter_color_gold) {
                bgResId = R.drawable.ymnc_icon_color_gold
            }
            color(R.string.ymnc_filter_color_silver) {
                bgResId = R.drawable.ymnc_icon_color_silver
            }
            color(R.string.ymnc_filter_color_stripe) {
                bgResId = R.drawable.ymnc_icon_color_stripe
            }
            color(R.string.ymnc_filter_color_dots) {
                bgResId = R.drawable.ymnc_icon_color_dots
            }
            color(R.string.ymnc_filter_color_cow) {
                bgResId = R.drawable.ymnc_icon_color_cow
            }
            color(R.string.ymnc_filter_color_zebra) {
                bgResId = R.drawable.ymnc_icon_color_zebra
            }
            color(R.string.ymnc_filter_color_geometry) {
                bgResId = R.drawable.ymnc_icon_color_geometry
            }
            color(R.string.ymnc_filter_color_camo) {
                bgResId = R.drawable.ymnc_icon_color_camo
            }
            color(R.string.ymnc_filter_color_leopard) {
                bgResId = R.drawable.ymnc_icon_color_leopard
            }
            color(R.string.ymnc_filter_color_wood) {
                bgResId = R.drawable.ymnc_icon_color_wood
            }
            color(R.string.ymnc_filter_color_stone) {
                bgResId = R.drawable.ymnc_icon_color_stone
            }
            color(R.string.ymnc_filter_color_diamond) {
                bgResId = R.drawable.ymnc_icon_color_diamond
            }
            color(R.string.ymnc_filter_color_snakeskin) {
                bgResId = R.drawable.ymnc_icon_color_snakeskin
            }
            color(R.string.ymnc_filter_color_alligatorskin) {
                bgResId = R.drawable.ymnc_icon_color_alligatorskin
            }
            color(R.string.ymnc_filter_color_plaid) {
                bgResId = R.drawable.ymnc_icon_color_plaid
            }
            color(R.string.ymnc_filter_color_floral) {
                bgResId = R.drawable.ymnc_icon_color_floral
            }
            color(R.string.ymnc_filter_color_fur) {
                bgResId = R.drawable.ymnc_icon_color_fur
            }
            // The final entry is a fallback label with its own drawable. Like the other drawable
            // entries, it sets no strokeColor.
            color(R.string.ymnc_filter_color_others) {
                bgResId = R.drawable.ymnc_icon_color_others
            }
        }
    }
}
