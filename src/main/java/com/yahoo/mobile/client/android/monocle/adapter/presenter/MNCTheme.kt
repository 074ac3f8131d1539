/*
 * Holds the resolved look of the Monocle result screens: colors, layout and drawable resource IDs,
 * an optional primary button style and separate item themes for list and grid mode, with defaults
 * kept for any attribute a style leaves out. Two extension functions turn these values into
 * visuals: one restyles a Button from the style resource, and one draws a gradient orb bitmap from
 * the two gradient colors. The JvmName wrappers at the end let Java callers pass the theme as an
 * ordinary argument.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.widget.Button

import androidx.core.view.ViewCompat

import com.yahoo.mobile.client.android.fuji.paths.OrbPathFactory
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchBoxStyle

import kotlin.math.roundToInt

data class MNCTheme (
    val searchBoxStyle: MNCSearchBoxStyle = MNCSearchBoxStyle.Light,
    val gradientColor1: Int = 0,
    val gradientColor2: Int = 0,
    val linkColor: Int = 0,
    val linkColor2: Int = 0,
    val mainActionColor: Int = 0,
    val loadingLayoutResId: Int = R.layout.ymnc_default_loading,
    val loadMoreLayoutResId: Int = R.layout.ymnc_default_loadmore,
    val emptyViewIconResId: Int = 0,
    val imagePlaceholderResId: Int = R.drawable.ymnc_img_noimage,
    val categorySelectBarTextColor: Int = Color.WHITE,
    val menuIconColorResId: Int = 0,
    val primaryButtonStyleId: Int = -1,
    val listItemTheme: MNCItemTheme = MNCItemTheme(),
    val gridItemTheme: MNCItemTheme = MNCItemTheme()
)

/**
 * Returns without touching the button when primaryButtonStyleId is zero or negative, which
 * includes the default -1. Otherwise the style's android:background color list becomes the
 * background tint and its android:textColor list becomes the text color.
 */
internal fun MNCTheme.applyPrimaryButtonStyle(button: Button) {
    if (primaryButtonStyleId <= 0) return

    button.context.obtainStyledAttributes(
        primaryButtonStyleId,
        R.styleable.MonoclePrimaryButton
    ).apply {
        try {
            ViewCompat.setBackgroundTintMode(button, PorterDuff.Mode.SRC_ATOP)
            ViewCompat.setBackgroundTintList(
                button,
                getColorStateList(R.styleable.MonoclePrimaryButton_android_background)
            )
            button.setTextColor(getColorStateList(R.styleable.MonoclePrimaryButton_android_textColor))
        } finally {
            // Recycling in finally returns the TypedArray even when reading a color list throws.
            recycle()
        }
    }
}

/**
 * Builds a new square bitmap on every call, sized from the play button dimension, and fills the
 * orb path with a diagonal gradient that runs from gradientColor1 at the bottom-left corner to
 * gradientColor2 at the top-right.
 */
internal fun MNCTheme.createPlayButtonBackground(): Bitmap {
    val buttonSizePx = pixelOffset(R.dimen.ymnc_item_play_button_size)
    val path = OrbPathFactory.getInstance().getPath(buttonSizePx)

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 0.8 × 255 = 204 after rounding, so the orb is drawn at about 80% opacity.
        alpha = 0.8f.times(255).roundToInt()
        shader = LinearGradient(
            0f,
            buttonSizePx.toFloat(),
            buttonSizePx.toFloat(),
            0f,
            intArrayOf(gradientColor1, gradientColor2),
            null,
            Shader.TileMode.CLAMP
        )
    }

    // ARGB_4444 keeps 4 bits per channel, so gradient steps are coarser than in ARGB_8888.
    val bmp = Bitmap.createBitmap(buttonSizePx, buttonSizePx, Bitmap.Config.ARGB_4444)
    val canvas = Canvas(bmp)
    canvas.drawPath(path, paint)

    return bmp
}

/**
 * Java sees this as a call that takes the theme as its first argument.
 */
@JvmName("applyPrimaryButtonStyleOf")
internal fun applyPrimaryButtonStyle(theme: MNCTheme, button: Button) = theme.applyPrimaryButtonStyle(button)

@JvmName("createPlayButtonBackgroundOf")
internal fun createPlayButtonBackground(theme: MNCTheme): Bitmap = theme.createPlayButtonBackground()
