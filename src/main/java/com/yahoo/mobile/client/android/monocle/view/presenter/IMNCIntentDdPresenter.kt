package com.yahoo.mobile.client.android.monocle.view.presenter

import android.view.ViewGroup
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCIntentDdViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Implementations come in pairs: bindTo must handle every holder type createHolder can return.
 * Default binds only MNCIntentDdViewHolders.Default and leaves any other holder unbound.
 */
interface IMNCIntentDdPresenter {
    /**
     * Present an [MNCIntentDdViewHolder] with [MNCIntentNativeAds] data.
     *
     * When [createHolder] is implemented, make sure the implementation of this method
     * is compatible with the output of that creator method.
     */
    fun bindTo(holder: MNCIntentDdViewHolder, data: MNCIntentNativeAds, conditionData: MNCSearchConditionData, displayMode: MNCDisplayMode)

    /**
     * Create and return an [MNCIntentDdViewHolder] with the configuration of this
     * IntentDd presenter.
     *
     * It is expected that the implementaion of this method complies with the binding
     * of [bindTo].
     *
     * When condition data is available, the implementer could choose to return a
     * different layout/ViewHolder formation when a certain condition in condition data
     * is desired.
     *
     * @return the created and configured view holder.
     */
    fun createHolder(parent: ViewGroup, conditionData: MNCSearchConditionData, displayMode: MNCDisplayMode): MNCIntentDdViewHolder
}
