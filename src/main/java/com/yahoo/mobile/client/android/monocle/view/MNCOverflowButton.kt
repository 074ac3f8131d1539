/*
 * Borderless image button that draws the overflow icon, tinted with the suggestion-item arrow
 * color, and stores the adapter position and product of its row as view tags so one shared click
 * handler can read back which item was tapped.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class MNCOverflowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.Widget_AppCompat_Button_Borderless
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    init {
        setImageResource(R.drawable.ymnc_icon_overflow)
        scaleType = ImageView.ScaleType.CENTER
        // Clears the background so that only the centered icon is drawn.
        background = null

        val arrowColor = R.color.ymnc_suggestion_item_arrow_color
        // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps its
        // shape but takes on one solid color.
        ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_ATOP)
        val tintList = ColorStateList.valueOf(ContextCompat.getColor(context, arrowColor))
        ImageViewCompat.setImageTintList(this, tintList)
    }

    fun setData(adapterPosition: Int, product: MNCProduct) {
        setTag(R.id.ymnc_srp_tag_holder_position, adapterPosition)
        setTag(R.id.ymnc_srp_tag_product, product)
    }
}
