/*
 * Text button that passes a click, together with the product and action stored in its view tags,
 * to a single listener, and ignores the click when no listener is set.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class MNCMoreButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr),
View.OnClickListener {

    interface OnMoreButtonClickListener {
        fun onMoreButtonClicked(product: MNCProduct, action: MNCMoreButtonAction)
    }

    private var listener: OnMoreButtonClickListener? = null

    override fun onClick(view: View) {
        listener?.run {
            // Both tags must hold these exact types at click time; a missing or different tag
            // makes the cast throw.
            val product = getTag(R.id.ymnc_srp_tag_more_button_product) as MNCProduct
            val action = getTag(R.id.ymnc_srp_tag_more_button_action) as MNCMoreButtonAction
            this.onMoreButtonClicked(product, action)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops the listener, so it must be set again after the view is reattached.
        listener = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Registers itself only when inflated from XML; a button created in code gets no click
        // handling from here.
        setOnClickListener(this)
    }

    fun setOnMoreButtonClickListener(clickListener: OnMoreButtonClickListener?) {
        this.listener = clickListener
    }
}
