/*
 * Full-size loading overlay that inflates its frame and swaps in the loading layout chosen by the
 * theme built from the app configuration. It then covers whatever lies beneath with the loading
 * mask color.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder

class MNCLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.ymnc_loading_view, this)

        val appProperty = MonocleEnvironment.config.appProperty
        val theme = MNCThemeBuilder().build(context, appProperty)
        val loadingViewStub = findViewById<ViewStub>(R.id.ymnc_loading_view_stub)
        // The stub needs its layout set before inflate, which replaces the stub with the themed
        // layout.
        loadingViewStub.layoutResource = theme.loadingLayoutResId
        loadingViewStub.inflate()

        setBackgroundColor(color(R.color.ymnc_loading_white_mask))
        // Being clickable and focusable lets the overlay take touches, so views beneath cannot be
        // tapped while it shows.
        isClickable = true
        isFocusable = true
    }
}
