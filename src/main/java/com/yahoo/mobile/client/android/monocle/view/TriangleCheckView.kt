/*
 * An image view that loads a layered triangle check drawable and tints its background layer with
 * the theme's link color when the view is constructed.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder

class TriangleCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ymnc_triangle_check
            )
        )
        // The cast assumes the resource inflates to a LayerDrawable holding a BitmapDrawable under
        // this layer id; any other resource shape throws here, inside the constructor.
        val layerDrawable = drawable as LayerDrawable
        val bgDrawable =
            layerDrawable.findDrawableByLayerId(R.id.ymnc_triangle_check_bg) as BitmapDrawable
        val theme =
            MNCThemeBuilder().build(context, MonocleEnvironment.config.appProperty)

        // Newer platforms take the tint through DrawableCompat, while older ones get an SRC_IN
        // color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(bgDrawable, theme.linkColor)
        } else {
            // mutate() keeps the color filter on this instance, so drawables loaded from the same
            // resource elsewhere stay untinted.
            bgDrawable.mutate().setColorFilter(theme.linkColor, PorterDuff.Mode.SRC_IN)
        }
    }
}
