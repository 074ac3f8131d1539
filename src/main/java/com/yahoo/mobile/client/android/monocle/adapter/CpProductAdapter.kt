/*
 * Adapter for the products of one search result, storing the items itself through the delegated
 * MutableList. setData replaces the contents with searchResult.products and appends a synthetic
 * "see_more" product when total exceeds 20. getItemViewType maps that id to type 2 and every other
 * product to type 1, onCreateViewHolder builds a holder per type and applies the shared
 * configuration, and onBindViewHolder dispatches on the holder's class. setData must run before a
 * grid holder is bound, since conditionData is lateinit.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class CpProductAdapter(private val theme: MNCTheme) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter by DefaultConfigurableAdapter(),
    MutableList<MNCProduct> by DefaultDataSet<MNCProduct>() {
    /**
     * Reading this before setData throws UninitializedPropertyAccessException.
     */
    private lateinit var conditionData: MNCSearchConditionData
    private var searchResult: MNCSearchResult? = null
    var productProperty: MNCProperty? = null
        private set
    private val appProperty: MNCAppProperty = MNCAppProperty.Yahoo
    private val viewHolderBuilder: ViewHolderBuilder
    private val itemSetter: ItemSetter

    init {
        viewHolderBuilder = ViewHolderBuilder(theme)
        itemSetter = ItemSetter(appProperty, theme)
    }

    override fun getItemCount(): Int {
        return size
    }

    override fun getItemViewType(position: Int): Int {
        val product = get(position)
        // The type is chosen by id alone, and these numbers must match the cases in
        // onCreateViewHolder.
        return when (product.id) {
            "see_more" -> {
                2
            }
            else -> {
                1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = get(position)
        // This is the library's three-argument setData extension, not this class's own setData.
        setData(holder, position, item)

        when (holder) {
            is CpSeeMoreViewHolder -> {
                // searchResult is passed through even when still null.
                holder.bindTo(searchResult, theme)
            }
            is MNCGridItemViewHolder -> {
                itemSetter.bindProduct(holder, item, conditionData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            1 -> {
                viewHolderBuilder.createCrossPropertyViewHolder(parent)
            }
            2 -> {
                CpSeeMoreViewHolder(parent)
            }
            else -> throw IllegalStateException("Unsupported view type $viewType")
        }
        // Every new holder gets the adapter's configuration before it is returned.
        configuration.applyTo(holder)
        return holder
    }

    fun setData(productProperty: MNCProperty, searchResult: MNCSearchResult, conditionData: MNCSearchConditionData, trackingParams: MNCTrackingParams) {
        this.productProperty = productProperty
        this.searchResult = searchResult
        this.conditionData = conditionData
        // Clearing first drops all earlier products, including any previous see-more entry.
        clear()
        addAll(searchResult.products)
        // More results exist than shown; append a "see more" entry
        if (searchResult.total > 20) {
            // Example: total 35 with 20 products gives 21 rows, the last being type 2. Only id and
            // property are set on this entry.
            add(MNCProduct.buildProduct {
                id = "see_more"
                property = productProperty
            })
        }
        // The whole list is redrawn, not a range.
        notifyDataSetChanged()
    }

    companion object
}
