/*
 * Binds the cross-property spec to a holder by setting the center-right slot id. If the holder has
 * a source view, it then shows or hides that view and sets its text.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View.GONE
import android.view.View.VISIBLE
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductCrossPropertySourcePresenter(private val spec : ProductCrossPropertySourcePresentSpec) {
    fun bindTo(holder: MNCItemViewHolder){
        with(holder){
            centerRightInfo.setContentId(spec.centerRightInfo)
            crossPropertySource?.apply {
                visibility = if(spec.showSource) VISIBLE else GONE
                text = spec.text
            }
        }
    }
}
