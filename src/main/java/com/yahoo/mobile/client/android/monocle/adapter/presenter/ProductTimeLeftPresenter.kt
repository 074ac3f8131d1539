/*
 * Applies a time-left spec to the view: remaining time first, then visibility from showTimeLeft,
 * then the enabled state from the countdown flag.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.monocle.view.MNCProductTimeLeftView

class ProductTimeLeftPresenter(private val spec: ProductTimeLeftPresentSpec) {

    fun bindTo(view: MNCProductTimeLeftView) {
        view.setRemainTime(spec.remainTime)
        view.visibility = if (spec.showTimeLeft) View.VISIBLE else View.GONE
        view.isEnabled = spec.enableCountDown
    }
}
