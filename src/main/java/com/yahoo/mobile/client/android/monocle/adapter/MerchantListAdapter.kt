/*
 * Lists the sellers of a search result in a RecyclerView, with an extra count header at the top
 * and a loading-more row from LoadingMoreAdapter. setSearchResultData replaces everything with the
 * header plus the result's sellers, and appendData adds further pages; each call hides the loading
 * row first. Binding does nothing until a search condition has been stored.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantCountViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantItemViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class MerchantListAdapter(private val theme: MNCTheme, private val showSortButton: Boolean)
    : LoadingMoreAdapter(theme) {

    companion object

    private val itemSetter = ItemSetter(MonocleEnvironment.config.appProperty, theme)

    private var searchCondition: MNCSearchConditionData? = null

    /**
     * Passed to the count header on bind; setting it does not notify the view.
     */
    var totalCount = 0

    // View types: 0 = loading more, 1 = merchant item, 2 = merchant count header
    override fun getItemViewType(position: Int): Int {
        // Positions outside the list map to -1, which onCreateViewHolder treats like a merchant
        // item.
        if (position < 0 || getItemCount() <= position) {
            return -1
        }

        if (get(position) is LoadingMoreData) {
            return VIEW_TYPE_LOADING_MORE
        }

        val item = getItem(position) ?: return -1
        // Only the synthetic header from generateHeaders carries this id, so it alone gets view
        // type 2.
        return when (item.id) {
            "merchant_count" -> 2
            else -> VIEW_TYPE_ITEM
        }
    }

    fun getItem(position: Int): MNCSeller? {
        if (position < 0 || getItemCount() <= position) {
            return null
        }
        return get(position) as? MNCSeller
    }

    override fun getItemCount() = this.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =  when(viewType) {
            VIEW_TYPE_LOADING_MORE -> createLoadingMoreViewHolder(parent)
            2 -> MerchantCountViewHolder(parent)
            else -> MerchantItemViewHolder(parent)
        }
        configuration.applyTo(holder)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Until setSearchResultData has run, rows are created but left unbound.
        val data = searchCondition ?: return
        val item = get(position)
        holder.setData(position, item)

        when (holder) {
            is MerchantCountViewHolder -> holder.bindTo(showSortButton, theme, data, totalCount)
            is MerchantItemViewHolder -> itemSetter.bindMerchant(holder, data, item as MNCSeller)
        }
    }

    private fun generateHeaders(): List<MNCSeller> {
        return listOf(
                MNCSeller.buildSeller {
                    // Must match the id checked in getItemViewType, or the header would render as
                    // a normal merchant.
                    id = "merchant_count"
                    name = ""
                })
    }

    fun setSearchResultData(result: MNCSearchResult,
                            currentCondition: MNCSearchConditionData, trackingParams: MNCTrackingParams) {
        searchCondition = currentCondition

        clearData()
        setLoadingMoreVisible(false)

        // Read after clearing, so the insert range starts at what remains.
        val start = itemCount
        val list = ArrayList<MNCSeller>().apply {
            this.addAll(generateHeaders())
            addAll(result.sellers)
        }
        addAll(list)

        // With 10 sellers this inserts 11 rows, the header first.
        notifyItemRangeInserted(start, list.size)
    }

    fun appendData(newItems: List<MNCSeller>) {
        // Hiding the loading row before reading itemCount keeps it out of the insert range.
        setLoadingMoreVisible(false)

        val start = itemCount
        addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun clearData() {
        // Captured before clear(), which would make it 0 and notify no removal.
        val itemCount = itemCount
        clear()
        notifyItemRangeRemoved(0, itemCount)
    }

    fun destroy() {
    }

}
