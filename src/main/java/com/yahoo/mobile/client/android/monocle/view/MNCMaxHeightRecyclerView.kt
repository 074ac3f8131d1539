/*
 * RecyclerView whose height is capped at the maxHeight attribute by measuring with an at-most
 * spec.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.R

class MNCMaxHeightRecyclerView : RecyclerView {

    /**
     * In pixels; used when an attribute set is given but lacks maxHeight.
     */
    private val defaultMaxHeight = 200
    /**
     * Stays 0 when the view is built without attributes, which caps the height at zero.
     */
    private var maxHeight = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readStyledAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readStyledAttributes(context, attrs)
    }

    private fun readStyledAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        context.obtainStyledAttributes(attrs, R.styleable.MNCMaxHeightRecyclerView).run {
            try {
                maxHeight = getDimensionPixelSize(R.styleable.MNCMaxHeightRecyclerView_maxHeight, defaultMaxHeight)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's height spec is replaced entirely, so the height is at most maxHeight even
        // when the parent allows more or asks for an exact size; width is measured as given.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
