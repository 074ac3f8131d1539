/*
 * A single-line text view that hides itself when its text does not fit. onFinishInflate forces one
 * line with an end ellipsis. A global-layout listener, registered only while the view is attached,
 * sets the view GONE as soon as the first line reports ellipsized characters.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView

open class MNCAutoHideTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    @SuppressLint("MissingSuperCall")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(ellipsisListener)
    }

    @SuppressLint("MissingSuperCall")
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(ellipsisListener)
        super.onDetachedFromWindow()
    }

    @SuppressLint("MissingSuperCall")
    override fun onFinishInflate() {
        super.onFinishInflate()
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
    }

    private val ellipsisListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (visibility == View.VISIBLE && (layout?.getEllipsisCount(0) ?: 0) > 0) {
                visibility = View.GONE
            }
        }
    }

}
