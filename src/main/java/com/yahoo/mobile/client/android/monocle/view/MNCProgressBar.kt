/*
 * Tints the indeterminate spinner once, at construction, with the link color of the theme built
 * from the global app config.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder

import kotlin.jvm.JvmOverloads

class MNCProgressBar
@JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
): ProgressBar(context, attr, defStyle) {

    init {
        val appProperty = MonocleEnvironment.config.appProperty
        val theme = MNCThemeBuilder()
                .build(context, appProperty)
        // mutate keeps the tint from reaching other users of the same drawable resource.
        indeterminateDrawable.mutate().setColorFilter(theme.linkColor, PorterDuff.Mode.SRC_ATOP)
    }
}
