package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Color
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchBoxStyle

/**
 * Every default here is the value MNCThemeBuilder keeps when a style leaves an attribute out, so
 * primaryButtonStyleId stays -1 when no primary button style is set.
 */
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
