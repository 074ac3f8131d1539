/*
 * Gives tests read access to whatever adapter a RecyclerView currently holds, casting it to the
 * adapter type each query needs. The adapter is looked up again on every call, so a replaced
 * adapter is seen. Product queries require a ProductListAdapter and seller queries a
 * MerchantListAdapter; any other adapter makes the cast throw ClassCastException.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSeller

/**
 * This is a helper util to help testing with the adapter of a [RecyclerView]
 */
@VisibleForTesting
class MNCAdapterTestHelper(private val recyclerView: RecyclerView) {

    //region -------------- Members ------------------

    @Suppress("UNCHECKED_CAST")
    private fun requireAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // With no adapter attached, checkNotNull throws IllegalStateException carrying this
        // message.
        return checkNotNull(recyclerView.adapter) {"adapter is null"} as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    //region -------------- Tests ------------------

    fun getItemCount() : Int {
        return requireAdapter().itemCount
    }

    fun getProduct(position: Int): MNCProduct? {
        return (requireAdapter() as ProductListAdapter).getItem(position)
    }

    fun getProductStartIndex(): Int {
        return (requireAdapter() as ProductListAdapter).productStartIndex
    }

    fun getSeller(position: Int): MNCSeller? {
        return (requireAdapter() as MerchantListAdapter).getItem(position)
    }

    fun getUniqueItemCount(): Int {
        return (requireAdapter() as ProductListAdapter).uniqueItemCount
    }

    //endregion
}
