/*
 * Writes a ProductPricePresentSpec into up to three TextViews. The main price is always set. The
 * second price and the hint are touched only when their views are passed, and each also gets its
 * visibility decided here.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Paint
import android.view.View
import android.widget.TextView

class ProductPricePresenter constructor(val priceSpec: ProductPricePresentSpec) {
    fun bindTo(priceView1: TextView, priceView2: TextView?=null, priceHintView: TextView?=null) {
        val price1 = priceSpec.price1
        val price2 = priceSpec.price2
        val priceHint = priceSpec.priceHint

        priceView1.text = price1
        priceView2?.let {
            it.text = price2
            // A null price2 counts as length 0 and stays visible. Any price2 of 10 or more
            // characters, such as "$1,234,567", hides the view.
            it.visibility = if (price2?.length ?: 0 >= 10) View.GONE else View.VISIBLE
            // The strike-through flag is cleared explicitly in the else branch, because paintFlags
            // stay on the view and a flag set by an earlier bind would otherwise remain.
            it.paintFlags = if (priceSpec.strikePrice2) it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else it.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        priceHintView?.let {
            it.text = priceHint
            it.visibility = if (priceHint.isNullOrEmpty().not()) View.VISIBLE else View.GONE
        }
    }
}
