/*
 * Shows a dialog that loads product comparison data in the background and lays it out as a table
 * of product header columns and spec rows. newInstance stores a MNCProductCompareDataLoader in the
 * arguments. onActivityCreated wires the table's click listeners and calls loadProducts, which
 * runs a ProductCompareLoadDataTask with that loader and hands its TableData to
 * onCompareDataLoaded. That callback chooses between a retryable no-network view, a no-content
 * view and the filled table. Header clicks like a product, remove its column or open its page, row
 * cells toggle selection, and the header title shows or hides rows whose specs are all equal.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager
import com.yahoo.mobile.client.android.monocle.view.TableData
import com.yahoo.mobile.client.android.monocle.view.TableLayout
import com.yahoo.mobile.client.android.monocle.view.TableRowData
import com.yahoo.mobile.client.android.monocle.view.TableUiSpec
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters

class MNCProductCompareFragment : DialogFragment() {

    companion object {

        private const val EXTRA_PRODUCT_LOADER = "product_loader"

        /**
         * JvmOverloads gives Java callers a no-argument version that uses a default loader, and
         * that loader, with neither a keyword nor IDs, reads from MNCProductsComparisonManager.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(loader: MNCProductCompareDataLoader =
                                MNCProductCompareDataLoader()): MNCProductCompareFragment {
            return MNCProductCompareFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelable(EXTRA_PRODUCT_LOADER, loader)
                }
            }
        }
    }

    /**
     * Implemented by the host to open a product page when a header is clicked; it is set through
     * setSearchPerformListener.
     */
    interface IMNCSearchPerformListener {
        fun showProductItemPage(product: MNCProduct)
    }

    /**
     * Read lazily on the first load, and throws if the arguments do not hold the loader, as when
     * the fragment was not built through newInstance.
     */
    private val productLoader: MNCProductCompareDataLoader by lazy {
        arguments?.getParcelable(EXTRA_PRODUCT_LOADER) ?:
                throw IllegalStateException("productLoader is null")
    }

    private val property: MNCAppProperty by lazy {
        MonocleEnvironment.config.appProperty
    }

    private val theme: MNCTheme by lazy {
        // Needs an attached context, so it must first be read after attachment; onCreateView reads
        // it for the loading layout.
        MNCThemeBuilder().build(context ?: throw IllegalStateException("context is null"), property)
    }

    /**
     * Also lazy, because resolving these dimensions and colours needs the fragment's resources.
     */
    private val tableUiSpec: TableUiSpec by lazy {
        TableUiSpec(
            rowTitleWidth = pixelSize(R.dimen.ymnc_product_compare_row_title_width),
            columnWidth = pixelSize(R.dimen.ymnc_product_compare_column_width),
            dividerColor = color(R.color.ymnc_divider_gray),
            dividerSize = pixelSize(R.dimen.ymnc_product_compare_divider_size),
            viewHolderFactory = ProductCompareViewHolderFactory(theme)
        )
    }

    private lateinit var tableLayout: TableLayout

    private lateinit var loadingView: View

    private lateinit var emptyView: MNCEmptyView

    private var onSearchPerformListener: IMNCSearchPerformListener? = null

    private var loadDataTask: ProductCompareLoadDataTask? = null

    /**
     * A default-constructed condition that this class never changes; it is passed to every
     * tracking event from this screen.
     */
    private val conditionData = MNCSearchConditionData()

    private val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
        setSpaceId(MNCSpaceId.ProductComparison)
    }

    /**
     * Runs when the background task finishes, possibly after the view is gone, so the isValid()
     * guard keeps it from touching views that are no longer valid.
     */
    private val onCompareDataLoaded: (data: TableData?) -> Unit = { data ->
        if (isValid()) {
            // There are three outcomes: null data gets a no-network message with a refresh action,
            // data with no headers gets a no-content message, and anything else fills the table.
            loadingView.visibility = View.GONE
            when {
                data == null -> {
                    // onEmptyViewActionClicked reloads only when statusCode is 0, so this value
                    // marks the retryable state, while the no-content status below does not allow
                    // a retry.
                    emptyView.statusCode = 0
                    emptyView.presenter = MNCEmptyViewPresenters.WithAction(
                        string(R.string.ymnc_search_no_network), string(R.string.ymnc_search_refresh),
                        onEmptyViewActionClicked
                    )
                    emptyView.visibility = View.VISIBLE
                }
                data.headers.isEmpty() -> {
                    emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL
                    emptyView.presenter = MNCEmptyViewPresenters.Default(
                        string(R.string.ymnc_search_no_content)
                    )
                    emptyView.visibility = View.VISIBLE
                }
                else -> {
                    tableLayout.setData(data)
                    emptyView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reloads only in the no-network state set by onCompareDataLoaded.
     */
    private val onEmptyViewActionClicked = View.OnClickListener {
        if (emptyView.statusCode == 0) {
            loadProducts()
        }
    }

    private val onHeaderTitleClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val data = event.holder.getConfiguration().data
            // Flips showSameSpecValues on the title data, then shows or hides every row whose
            // cells all carry the same spec.
            if (data is ProductCompareHeaderTitle) {
                val showSameSpec = !data.showSameSpecValues
                data.showSameSpecValues = showSameSpec
                tableLayout.notifyHeaderTitleChanged()

                // With one header item or none, only the title state changes and no rows are
                // filtered, since there is nothing to compare.
                if (tableLayout.headersAdapter.itemCount <= 1) {
                    return
                }

                val rowsAdapter = tableLayout.rowsAdapter
                // Rows are addressed by their index in rowsAdapter, and only TableRowData rows for
                // which hasSameSpec is true are touched.
                for (i in 0 until rowsAdapter.itemCount) {
                    val rowItem = rowsAdapter[i]
                    if (rowItem is TableRowData && rowItem.rowItems.hasSameSpec()) {
                        if (showSameSpec) {
                            tableLayout.showRow(i)
                        } else {
                            tableLayout.hideRow(i)
                        }
                    }
                }
            }
        }
    }

    private val onHeaderClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // The cast relies on this listener being registered only for
            // ProductCompareHeaderViewHolder, as onActivityCreated does.
            val headerViewHolder = event.holder as ProductCompareHeaderViewHolder
            val data = headerViewHolder.getConfiguration().data
            if (data is ProductCompareHeader) {
                val product = data.product
                when (event.view.id) {
                    R.id.ymnc_table_header_like_button -> {
                        // Hands the holder's isLiked() result and the product to LikeStateManager,
                        // then reports the click.
                        LikeStateManager.updateLikeState(product.id, product, headerViewHolder.isLiked())
                        val trackingEvent = TrackEventName
                            .ProductComparisonLikeButtonClicked
                            .createEvent(trackingParams, conditionData)
                        trackingEvent.withTargetId(product).withTargetName(product).send()
                    }
                    R.id.ymnc_table_header_close_button -> {
                        // productCount is the number of header items left after this removal: with
                        // 3 it is 2 and the column is removed, and with 1 it is 0 and the dialog
                        // is dismissed instead.
                        val productCount = tableLayout.headersAdapter.itemCount - 1
                        if (productCount > 0) {
                            tableLayout.removeColumn(headerViewHolder.adapterPosition)
                        } else {
                            dismiss()
                        }
                        // The product leaves the shared comparison list whether its column was
                        // removed or the dialog was dismissed.
                        MNCProductsComparisonManager.removeProduct(data.product)
                        val trackingEvent = TrackEventName
                            .ProductComparisonItemDeleted
                            .createEvent(trackingParams, conditionData)
                        trackingEvent.withTargetId(product).withTargetName(product).send()
                    }
                    else -> {
                        // Any other view in the header opens the product page if the host set a
                        // listener, and the click is tracked either way.
                        onSearchPerformListener?.showProductItemPage(data.product)
                        val trackingEvent = TrackEventName
                            .ProductComparisonItemClicked
                            .createEvent(trackingParams, conditionData)
                        trackingEvent.withTargetId(product).withTargetName(product).send()
                    }
                }
            }
        }
    }

    private val onRowItemClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // The cast relies on registration for ProductCompareRowItemViewHolder only; the
            // handler flips the cell's selection and redraws just that cell by its row and column
            // position.
            val viewHolder = event.holder as ProductCompareRowItemViewHolder
            val data = viewHolder.getConfiguration().data
            if (data is ProductCompareRowItem) {
                data.selected = !data.selected
                tableLayout.notifyRowItemChanged(viewHolder.rowPosition, viewHolder.adapterPosition)
            }
        }
    }

    private val onRowItemTagsClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // Same toggle as onRowItemClicked, for tag cells registered with
            // ProductCompareRowItemTagsViewHolder.
            val viewHolder = event.holder as ProductCompareRowItemTagsViewHolder
            val data = viewHolder.getConfiguration().data
            if (data is ProductCompareRowItemTags) {
                data.selected = !data.selected
                tableLayout.notifyRowItemChanged(viewHolder.rowPosition, viewHolder.adapterPosition)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, because DialogFragment applies it when the dialog is
        // built, which happens later.
        setStyle(STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.ymnc_fragment_product_compare, container, false) as ViewGroup
        tableLayout = rootView.findViewById(R.id.ymnc_table_layout)

        rootView.findViewById<Toolbar>(R.id.ymnc_table_toolbar).also {
            it.title = string(R.string.ymnc_products_comparison_table)
            it.inflateMenu(R.menu.ymnc_dialog_menu)
            it.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.ymnc_menu_close) {
                    dismiss()
                    true
                } else {
                    false
                }
            }
        }

        // Added as the last child so it draws above the table, and because it is clickable it
        // takes the touches meant for the content beneath while it is visible.
        loadingView = inflater.inflate(theme.loadingLayoutResId, rootView, false).apply {
            visibility = View.GONE
            isClickable = true
        }

        rootView.addView(loadingView, rootView.childCount)

        emptyView = rootView.findViewById<MNCEmptyView>(R.id.ymnc_table_empty_view).apply {
            visibility = View.GONE
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached here, after onCreateView has set tableLayout, and loading starts
        // only once they are in place.
        tableLayout.setOnHeaderTitleClickListener(onHeaderTitleClicked);
        tableLayout.setOnHeaderClickListener(
            ProductCompareHeaderViewHolder::class.java, onHeaderClicked
        )
        tableLayout.setOnRowItemClickListener(
            ProductCompareRowItemViewHolder::class.java, onRowItemClicked
        )
        tableLayout.setOnRowItemClickListener(
            ProductCompareRowItemTagsViewHolder::class.java, onRowItemTagsClicked
        )

        loadProducts()
    }

    override fun onDestroy() {
        // cancel(true) may interrupt the worker thread, and onCompareDataLoaded still checks
        // isValid for any result that arrives afterwards.
        loadDataTask?.cancel(true)
        loadDataTask = null
        super.onDestroy()
    }

    /**
     * Returns the fragment so the call can be chained after newInstance.
     */
    fun setSearchPerformListener(listener: IMNCSearchPerformListener?) : MNCProductCompareFragment {
        this.onSearchPerformListener = listener
        return this
    }

    override fun onResume() {
        super.onResume()
        // A screen-view event is sent on every resume, not only the first one.
        val trackingEvent = TrackEventName
            .ProductComparisonDisplayed
            .createScreenView(MNCSpaceId.ProductComparison, conditionData)
        trackingEvent.withSpaceId().withScreenName().send()
    }

    private fun loadProducts() {
        loadDataTask = ProductCompareLoadDataTask(
            property,
            theme,
            tableUiSpec,
            productLoader,
            onCompareDataLoaded
        ).also {
            // Each call creates a new task and shows the loading view, which onCompareDataLoaded
            // hides again. The thread pool executor lets the task run in parallel instead of on
            // AsyncTask's serial default.
            loadingView.visibility = View.VISIBLE
            it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}

/**
 * Check whether the specs in the row are the same.
 *
 * Note that this is postfix of [List]<ProductCompareRowItem>.
 *
 * @return `true` if all posted specs are the same.
 */
fun List<Any>.hasSameSpec() = HashSet<Any?>().run {
    // Each item becomes a comparable key: a tag cell gives the list of its tag specs and a text
    // cell gives its itemText, while any other type throws.
    map {
        when (it) {
            is ProductCompareRowItemTags -> it.tagPresenters.map { tag -> tag.tagSpec }
            is ProductCompareRowItem -> it.itemText
            else -> throw IllegalStateException("Unsupported type ${it?.javaClass?.simpleName}")
        }
    }.filter {
        // add returns false for a key already in the set, so only distinct keys pass the filter,
        // and the row matches when exactly one is left. For example, three cells reading "8GB"
        // give 1, which is true, and an empty list gives 0, which is false.
        add(it)
    }.size == 1
}
