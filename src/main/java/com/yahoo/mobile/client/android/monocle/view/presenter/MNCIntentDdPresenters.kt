/*
 * Default presenter for intent ad rows. createHolder inflates a list or grid layout according to
 * the display mode and wraps both in MNCIntentDdViewHolders.Default. bindTo then loads the product
 * and description images into that holder, ignoring conditionData and displayMode.
 */
package com.yahoo.mobile.client.android.monocle.view.presenter

import android.view.ViewGroup
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCIntentDdViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.inflate

sealed class MNCIntentDdPresenters : IMNCIntentDdPresenter {
    object Default : MNCIntentDdPresenters() {
        override fun bindTo(
            holder: MNCIntentDdViewHolder,
            data: MNCIntentNativeAds,
            conditionData: MNCSearchConditionData,
            displayMode: MNCDisplayMode
        ) {
            // A holder of any other type is left untouched and gets no images.
            if (holder is MNCIntentDdViewHolders.Default) {
                holder.productImageView.loadImage(data.productImageUrl)
                holder.descImageView.loadImage(data.descImageUrl)
            }
        }

        override fun createHolder(
            parent: ViewGroup,
            conditionData: MNCSearchConditionData,
            displayMode: MNCDisplayMode
        ): MNCIntentDdViewHolder {
            // Both layouts are read through the same Default holder, so each must contain the
            // image ids that holder looks up.
            return when (displayMode) {
                MNCDisplayMode.List -> {
                    val view = R.layout.ymnc_dd_intent_list.inflate(parent, false)
                    MNCIntentDdViewHolders.Default(view)
                }

                MNCDisplayMode.Grid -> {
                    val view = R.layout.ymnc_dd_intent_grid.inflate(parent, false)
                    MNCIntentDdViewHolders.Default(view)
                }
            }
        }
    }
}
