package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.libs.planeswalker.listing.childOf
import com.yahoo.mobile.client.android.monocle.R

class TableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lookups are lazy because these properties are set up before init runs inflate(); an eager
     * findViewById here would find nothing. The getters must not be read before the layout is
     * inflated.
     */
    private val headerTitleContainerViewLazy: Lazy<FrameLayout> =
        lazy { findViewById(R.id.ymnc_table_headers_title_container) }

    private val headerTitleDividerViewLazy: Lazy<View> =
        lazy { findViewById(R.id.ymnc_table_headers_title_divider) }

    private val headersRecyclerViewLazy: Lazy<RecyclerView> =
        lazy { findViewById(R.id.ymnc_table_headers_recycler_view) }

    private val headerDividerViewLazy: Lazy<View> =
        lazy { findViewById(R.id.ymnc_table_headers_divider) }

    private val rowsStickyHeaderContainerViewLazy: Lazy<FrameLayout> =
        lazy { findViewById(R.id.ymnc_table_rows_sticky_header_container) }

    private val rowsRecyclerViewLazy: Lazy<RecyclerView> =
        lazy { findViewById(R.id.ymnc_table_rows_recycler_view) }

    private val headerDividerView: View get() = headerDividerViewLazy.value
    private val headerTitleContainerView: FrameLayout get() = headerTitleContainerViewLazy.value
    private val headerTitleDividerView: View get() = headerTitleDividerViewLazy.value
    private val headersRecyclerView: RecyclerView get() = headersRecyclerViewLazy.value
    private val rowsRecyclerView: RecyclerView get() = rowsRecyclerViewLazy.value
    private val rowsStickyHeaderContainerView: FrameLayout get() = rowsStickyHeaderContainerViewLazy.value
    internal val headersAdapter: TableHeaderAdapter = TableHeaderAdapter()
    private val headersDivider: DividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
    internal val rowsAdapter: TableAdapter = TableAdapter()
    private val rowsDivider: DividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

    private val vsyncHelper: TableVsyncHelper = TableVsyncHelper()
    private val stickyHeaderHelper: TableStickyHeaderHelper = TableStickyHeaderHelper()
    private var headerTitleHolder: TableViewHolder? = null
    private val headerTitleAdapter: DefaultConfigurableAdapter = DefaultConfigurableAdapter()

    private var tableData: TableData? = null

    init {
        // Must stay first in init, because every view getter below resolves against this inflated
        // layout.
        inflate(context, R.layout.ymnc_view_table_layout, this)

        headersRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        headersRecyclerView.adapter = headersAdapter
        headersRecyclerView.addItemDecoration(headersDivider)

        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The helper gets the same layout manager instance the rows list uses, not a copy.
        vsyncHelper.rowsLayoutManager = linearLayoutManager
        rowsRecyclerView.layoutManager = linearLayoutManager
        rowsRecyclerView.adapter = rowsAdapter
        rowsRecyclerView.addItemDecoration(rowsDivider)
    }

    private fun bindHeaderTitle(data: TableData) {
        val uiSpec = data.uiSpec

        // setup headerTitleContainerView with new width (only when laid out by a ConstraintLayout)
        (headerTitleContainerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.width = uiSpec.rowTitleWidth
            // Reassigning layoutParams makes the container lay out again at the new width.
            headerTitleContainerView.layoutParams = params
        }

        // get viewType used for the title container
        val viewHolderFactory: TableViewHolderFactory = uiSpec.viewHolderFactory
        val viewType: Int = viewHolderFactory.headerTitleViewType

        // reuse previous holder if there is one, otherwise create a new one
        val holder: TableViewHolder = headerTitleHolder ?: viewHolderFactory.createViewHolder(
            headerTitleContainerView,
            viewType
        ).let {
            // remove children from container, and set new one
            headerTitleContainerView.removeAllViews()
            headerTitleContainerView.addView(it.itemView)

            // record the holder
            headerTitleHolder = it

            // configure & setup holder's listener
            // NOTE: here we are using a placeholder adapter that is not set to any recycler view to attach the event to
            headerTitleAdapter.configuration.applyTo(it)
            it
        }

        // bind data
        // NOTE: for headerTitle, position is always 0
        viewHolderFactory.bindViewHolder(holder, 0, data.headerTitleData)
        // The factory binds the content, then setData records the data on the holder itself.
        holder.setData(0, data.headerTitleData)
    }

    fun notifyHeaderChanged(position: Int, payload: Any? = null) {
        headersAdapter.notifyItemChanged(position, payload)
    }

    fun notifyHeaderTitleChanged() {
        // Throws until setData has been called at least once.
        val data: TableData = tableData ?: throw IllegalStateException("tableData is null")
        bindHeaderTitle(data)
    }

    fun notifyRowItemChanged(rowPosition: Int, itemPosition: Int, payload: Any? = null) {
        rowsAdapter.let {
            // The row is rebound with a wrapper carrying the cell index, so the row holder can
            // update one cell and still receive the caller's payload.
            it.notifyItemChanged(rowPosition, TableNotifyRowItemChangedPayload(itemPosition, payload))
        }
    }

    fun notifyRowTitleChanged(rowPosition: Int) {
        rowsAdapter.let {
            it.notifyItemChanged(rowPosition, TableNotifyRowTitleChangedPayload())
        }
    }

    fun removeColumn(columnIndex: Int) {
        headersAdapter.let {
            val itemCount: Int = it.itemCount

            // do nothing if column index is out of range
            if (columnIndex < 0 || itemCount <= columnIndex) {
                return@let
            }

            // special case: this is the last column, table should be cleared
            if (itemCount - 1 == 0) {
                it.clear()
                it.notifyDataSetChanged()
                rowsAdapter.clear()
                rowsAdapter.notifyDataSetChanged()
                return
            }

            // remove header
            it.removeAt(columnIndex)
            it.notifyItemRemoved(columnIndex)
            // Columns after the removed one are rebound, so holders that depend on their position
            // see the shifted index.
            it.notifyItemRangeChanged(columnIndex, itemCount - columnIndex - 1)

            // update all rows to remove any items in this column
            val rowsAdapter = rowsAdapter
            val rowCount: Int = rowsAdapter.itemCount
            for (i: Int in 0 until rowCount) {
                // only update rows that hold TableRowData
                val row: TableRowData = rowsAdapter.get(i) as? TableRowData ?: continue

                // update data
                val rowItemsWithoutColumn = row.rowItems.toMutableList().apply {
                    // Assumes every TableRowData has an item at columnIndex; a shorter row throws
                    // IndexOutOfBoundsException here.
                    removeAt(columnIndex)
                }
                // A new row replaces the stored one; the old row's item list is not modified.
                val updatedRow: TableRowData = row.copy(
                    rowItems = rowItemsWithoutColumn
                )
                rowsAdapter.set(i, updatedRow)

                // notify item changed but with event payload as well that will tell
                // the holder to do the work necessary to remove this item
                rowsAdapter.notifyItemChanged(i, TableRemoveColumnPayload(columnIndex))
            }
        }
    }

    fun removeRow(rowIndex: Int) {
        rowsAdapter.let {
            val itemCount: Int = it.itemCount

            // do nothing if index is out of range
            if (rowIndex < 0 || itemCount <= rowIndex) {
                return@let
            }

            // remove row, and notify
            it.removeAt(rowIndex)
            it.notifyItemRemoved(rowIndex)
            // Rows after the removed one are rebound so their positions refresh.
            it.notifyItemRangeChanged(rowIndex + 1, itemCount - rowIndex - 1)
        }
    }

    fun setData(data: TableData) {
        // remember data
        tableData = data

        // record uiSpec
        val uiSpec: TableUiSpec = data.uiSpec

        // setup headerTitle
        bindHeaderTitle(data)

        // style header title divider
        headerTitleDividerView.setBackgroundColor(uiSpec.dividerColor)
        (headerTitleDividerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.width = uiSpec.dividerSize
            headerTitleDividerView.layoutParams = params
        }

        // style header divider
        headerDividerView.setBackgroundColor(uiSpec.dividerColor)
        (headerDividerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.height = uiSpec.dividerSize
            headerDividerView.layoutParams = params
        }

        // add divider decorations
        headersDivider.setDrawable(uiSpec.createDividerDrawable())

        rowsDivider.setDrawable(uiSpec.createDividerDrawable())

        // track ui spec
        headersAdapter.uiSpec = uiSpec
        // setup header labels
        headersAdapter.clear()
        headersAdapter.addAll(data.headers)
        headersAdapter.notifyDataSetChanged()

        // setup table rows adapter
        rowsAdapter.vsyncHelper = vsyncHelper
        rowsAdapter.uiSpec = uiSpec
        // setup table rows
        rowsAdapter.clear()
        rowsAdapter.addAll(data.rows)
        rowsAdapter.notifyDataSetChanged()

        // detach sticky-header plugin if needed
        if (stickyHeaderHelper.attached) {
            stickyHeaderHelper.detach()
        }

        // attach sticky-header plugin
        stickyHeaderHelper.attach(rowsRecyclerView, rowsStickyHeaderContainerView, uiSpec)
    }

    // register the headers list with the vsync helper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Paired with unregisterHeader in onDetachedFromWindow, so registration follows window
        // attachment.
        vsyncHelper.registerHeader(headersRecyclerView)
    }

    // cleanup
    override fun onDetachedFromWindow() {
        // Unregisters before super, mirroring the order in onAttachedToWindow.
        vsyncHelper.unregisterHeader(headersRecyclerView)

        super.onDetachedFromWindow()
    }

    fun setOnHeaderClickListener(holderClass: Class<out TableViewHolder>, listener: OnViewHolderClickListener) {
        headersAdapter.eventHub {
            setOnClickListener(holderClass, listener)
        }
    }

    fun setOnHeaderTitleClickListener(listener: OnViewHolderClickListener) {
        headerTitleAdapter.eventHub {
            setOnClickListener(childOf(this, TableViewHolder::class.java), listener)
        }
    }

    fun setOnRowItemClickListener(holderClass: Class<out TableViewHolder>, listener: OnViewHolderClickListener) {
        rowsAdapter.eventHub {
            setOnClickListener(holderClass, listener)
        }
    }

    fun setOnRowTitleClickListener(holderClass: Class<out TableViewHolder>, listener: OnViewHolderClickListener) {
        rowsAdapter.eventHub {
            setOnClickListener(holderClass, listener)
        }
    }

    fun showRow(rowIndex: Int) {
        rowsAdapter.let {
            val itemCount: Int = it.itemCount

            // do nothing if index is out of range
            if (rowIndex < 0 || itemCount <= rowIndex) {
                return@let
            }
            // update data
            val row: TableRowData = it.get(rowIndex) as? TableRowData ?: return@let
            // The row is changed in place; the payload tells the bound holder to apply only the
            // visibility change.
            row.visible = true
            // notify item changed with payload so adapter will do the work of changing the visibility of this row
            it.notifyItemChanged(rowIndex, TableUpdateRowVisiblePayload(true))
        }
    }

    fun hideRow(rowIndex: Int) {
        rowsAdapter.let {
            val itemCount: Int = it.itemCount

            // do nothing if index is out of range
            if (rowIndex < 0 || itemCount <= rowIndex) {
                return@let
            }
            // update data
            val row: TableRowData = it.get(rowIndex) as? TableRowData ?: return@let
            // The row is changed in place, as in showRow; only visibility is updated.
            row.visible = false
            // notify item changed with payload so adapter will do the work of changing the visibility of this row
            it.notifyItemChanged(rowIndex, TableUpdateRowVisiblePayload(false))
        }
    }
}
