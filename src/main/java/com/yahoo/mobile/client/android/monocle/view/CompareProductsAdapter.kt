/*
 * Shows a list of products in a RecyclerView, where the adapter itself is the mutable product list
 * through delegation, so callers edit items directly on it. Each row gets a
 * CompareProductsViewHolder, which is set up with the shared adapter configuration when created
 * and bound to its product by position.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class CompareProductsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter by DefaultConfigurableAdapter(), MutableList<MNCProduct> by DefaultDataSet<MNCProduct>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = get(position)
        holder.setData(position, model)
        // Only compare-product holders get their image bound. Every holder this adapter creates is
        // one, so this check never skips a row.
        if (holder is CompareProductsViewHolder) {
            holder.bindTo(model)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CompareProductsViewHolder(parent).apply {
            configuration.applyTo(this)
        }
    }

    override fun getItemCount(): Int {
        return size
    }
}
