/*
 * Hosts an AttributeSelector in a list row. bindTo merges the search condition with the result's
 * snd filters, then sets tracking params, then data, then scrolls to the last selected attribute.
 * setOnFilterConfirmListener forwards its listener to the selector, so filter confirmations reach
 * whoever the adapter registers.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilterMerger
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.AttributeSelector

class AttributeSelectorViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_attribute_selector)) {

    /**
     * Looked up on first use; a missing id or different view type makes the cast throw.
     */
    private val attributeSelector by lazy {
        itemView.findViewById(R.id.ymnc_attribute_selector) as AttributeSelector
    }

    fun bindTo(srpDataSource: MNCSrpDataSource, conditionData: MNCSearchConditionData, searchResult: MNCSearchResult, trackingParams: MNCTrackingParams) {
        // A new merger is built on every bind from the current condition and the result's
        // sndFilter, with null passed as its second argument.
        val sndFilters = MNCSndFilterMerger(conditionData, null, searchResult.sndFilter).merge()

        // Tracking params are assigned before setData, so anything setData does with them sees
        // this row's values rather than the previous binding's.
        attributeSelector.trackingParams = trackingParams
        attributeSelector.setData(srpDataSource, conditionData, sndFilters, true)
        // Runs after setData so the scroll targets the attributes just set, not those of a
        // recycled row.
        attributeSelector.scrollToLastSelectedAttribute()
    }

    fun setOnFilterConfirmListener(listener: MNCFilterDialogFragment.OnFilterConfirmListener?) {
        // A null listener is passed straight through and replaces any earlier one.
        attributeSelector.onFilterConfirmListener = listener
    }
}
