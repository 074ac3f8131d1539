/*
 * Shows similar products in a RecyclerView adapter whose own list holds mixed items: an optional
 * sort bar first, then products, then an optional image-search entrance. Products are first staged
 * with setUnsortedProducts, and addProductsWithHeaders then appends the header, the products in
 * sortType order and the footer. That method never clears the list, so calling it twice appends a
 * second copy. Each item's class, plus displayMode for products, picks a view type, which drives
 * holder creation, span size and binding. Sort bar offsets reach the view through a partial-bind
 * payload rather than a full rebind.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SimilarProductsImageSearchEntranceViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.ImageSearchEntrance
import com.yahoo.mobile.client.android.monocle.uimodel.SortBar
import com.yahoo.mobile.client.android.monocle.util.StringUtils

class MNCSimilarProductsAdapter(
    private val property: MNCAppProperty,
    private val theme: MNCTheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter,
    MutableList<Any> by DefaultDataSet() {

    /**
     * Configuration comes from this delegate and is applied to every holder created in
     * onCreateViewHolder.
     */
    private val configurationDelegate = DefaultConfigurableAdapter()
    override val configuration get() = configurationDelegate.configuration

    /**
     * Kept so a full rebind of the sort bar reuses the latest offset, not only the payload path.
     */
    private var sortBarOffset: Float = 0.0f

    var enableImageSearchEntrance: Boolean = false

    var displayMode: MNCDisplayMode = MNCDisplayMode.Grid
    var sortType: MNCSimilarProductsSortType = MNCSimilarProductsSortType.Relevant
    var enableSortBar: Boolean = true

    /**
     * Products fill one span each, and every other item spans a whole row; in grid mode numColumns
     * is 3, so the sort bar spans all 3 columns.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when (getItemViewType(position)) {
                VIEW_TYPE_PRODUCT_GRID, VIEW_TYPE_PRODUCT_LIST -> 1
                else -> numColumns
            }
        }
    }

    // Products follow the header items, such as the sort bar.
    val productCount get() = itemCount - headerCount

    /**
     * Clamped so header positions map to product 0; with one header, adapter position 0 gives 0
     * and position 4 gives 3.
     */
    fun getProductPosition(adapterPosition: Int): Int {
        return maxOf(0, adapterPosition - headerCount)
    }

    val numColumns get() = if (displayMode == MNCDisplayMode.Grid) 3 else 1

    /**
     * The index of the first product; if no product exists, the whole list counts as headers.
     */
    private val headerCount get() = indexOfFirst { it is MNCProduct }.let { if (it < 0) size else it }

    private val products: MutableList<MNCProduct> = mutableListOf()

    /**
     * Lazy, so a single builder is created on first use and shared by every product holder.
     */
    private val pricePresentSpecBuilderLazy = lazy {
        ProductPricePresentSpecBuilder(property)
    }

    private val pricePresentSpecBuilder get() = pricePresentSpecBuilderLazy.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            VIEW_TYPE_PRODUCT_GRID -> MNCSimilarProductGridViewHolder(parent).also {
                it.pricePresentSpecBuilder = pricePresentSpecBuilder
            }
            VIEW_TYPE_PRODUCT_LIST -> MNCSimilarProductListViewHolder(parent).also {
                it.pricePresentSpecBuilder = pricePresentSpecBuilder
            }
            VIEW_TYPE_SORT_BAR ->MNCSimilarProductSortBarViewHolder(parent, theme)
            VIEW_TYPE_IMAGE_SEARCH_ENTRANCE -> SimilarProductsImageSearchEntranceViewHolder(parent, theme)
            else -> error("Unsupported viewType: $viewType")
        }
        configuration.applyTo(viewHolder)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return size
    }

    /**
     * The product type depends on displayMode at call time, so the same item gives a different
     * type after a mode change.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = get(position)) {
            is MNCProduct -> when (displayMode) {
                MNCDisplayMode.Grid -> VIEW_TYPE_PRODUCT_GRID
                MNCDisplayMode.List -> VIEW_TYPE_PRODUCT_LIST
            }
            is SortBar -> VIEW_TYPE_SORT_BAR
            is ImageSearchEntrance -> VIEW_TYPE_IMAGE_SEARCH_ENTRANCE
            else -> error("Unsupported view type at $position")
        }
    }

    /**
     * Returns an empty string when no products are staged.
     */
    fun getCcode() = products.firstOrNull()?.ccode ?: ""

    fun hasProductWithTargetType(value: String) = products.isNotEmpty() && products.any {
        it.targetType?.i13nValue == value
    }

    /**
     * Only replaces the staged list; it neither changes the adapter's items nor notifies the view.
     */
    fun setUnsortedProducts(products: List<MNCProduct>) {
        this.products.clear()
        this.products.addAll(products)
    }

    fun addProductsWithHeaders() {
        if (enableSortBar) {
            add(SortBar)
        }

        // Relevant keeps the staged order unchanged.
        val sortedProductList = when (sortType) {
            MNCSimilarProductsSortType.Relevant -> products
            MNCSimilarProductsSortType.PriceAsc -> {
                // Sort by parsed display price; products without a price sort as 0.
                val priceMap = ProductPricePresentSpecBuilder(property).let { specBuilder ->
                    products.map { it.id to StringUtils.parsePrice(specBuilder.build(it).price1) }.toMap()
                }

                // sortedBy is stable, so equal prices keep their staged order; parsed prices 30,
                // 10, 10 give the two 10s first, in staged order, then 30.
                products.sortedBy { priceMap[it.id] ?: 0f }
            }
        }

        addAll(sortedProductList)

        if (enableImageSearchEntrance) {
            // The footer carries the current displayMode.
            add(ImageSearchEntrance(displayMode))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = get(position)

        // Every holder gets its position and item first; the image-search entrance holder gets
        // nothing more.
        holder.setData(position, item)

        when (holder) {
            is MNCSimilarProductListViewHolder -> holder.bindTo(item as MNCProduct)
            is MNCSimilarProductGridViewHolder -> holder.bindTo(item as MNCProduct)
            is MNCSimilarProductSortBarViewHolder -> holder.bindTo(sortType, slideOffset = sortBarOffset)
        }
    }

    /**
     * The offset is stored even when no sort bar is present, so a sort bar bound later still uses
     * it.
     */
    fun updateSortBarMargin(slideOffset: Float) {
        sortBarOffset = slideOffset

        val position = indexOfFirst { it is SortBar }
        if (position == -1) return

        notifyItemChanged(position, UpdateSortBarMarginPayload(slideOffset))
    }

    /**
     * An empty payload list means a full bind; otherwise only the payloads are applied, and any
     * that are not margin updates are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                if (it is UpdateSortBarMarginPayload) {
                    it.applyToHolder(holder)
                }
            }
        }
    }

    /**
     * Carries one offset and only affects sort bar holders, so a stale payload on another holder
     * does nothing.
     */
    private class UpdateSortBarMarginPayload(private val slideOffset: Float) {

        fun applyToHolder(holder: RecyclerView.ViewHolder) {
            if (holder is MNCSimilarProductSortBarViewHolder) {
                holder.updateMargin(slideOffset)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_PRODUCT_GRID = 1
        const val VIEW_TYPE_PRODUCT_LIST = 2
        const val VIEW_TYPE_SORT_BAR = 3
        const val VIEW_TYPE_IMAGE_SEARCH_ENTRANCE = 4
    }
}
