/*
 * Shows a horizontal row of attribute filter buttons and opens a dropdown AttributePicker for the
 * tapped attribute. A tap first goes to an optional external listener. If that listener does not
 * consume it, the view broadcasts a scroll-to-top request. The picker opens at once when this
 * view's top edge is already unclipped on screen; otherwise the attribute is remembered and
 * onLayout retries after each layout pass. setData must supply the filters, data source and
 * conditions, and trackingParams must be set, before any picker can open. At most one attribute is
 * marked expanded at a time, and that mark is cleared when the picker is dismissed.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment.OnFilterConfirmListener
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.syncScrollingStateTo
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * A `RecyclerView` based component wrapping [AttributePicker] to show, let user to pick attribute
 * filters.
 */
open class AttributeSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Interface definition for a callback to be invoked when attribute button is clicked.
     */
    interface OnClickAttributeButtonListener {
        /**
         * Called when an attribute button is clicked in [AttributeSelector].
         *
         * @param buttonData The model related to the attribute button user has clicked.
         * @return true if click-event is consumed by this listener.
         */
        fun onAttributeButtonClicked(buttonData: MNCSndFilter): Boolean
    }

    /**
     * Assigned in setupAdapter from onFinishInflate, so setData, setExpand and
     * scrollToLastSelectedAttribute throw if called before inflation finishes.
     */
    internal lateinit var adapter: AttributeAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private var srpDataSource: MNCSrpDataSource? = null
    private var conditionData: MNCSearchConditionData? = null
    private var filters: List<MNCSndFilter>? = null
    var trackingParams: MNCTrackingParams? = null

    private var attributePicker: AttributePicker? = null
    var onFilterConfirmListener: OnFilterConfirmListener? = null
    private var attributeButtonListener: OnClickAttributeButtonListener? = null

    /**
     * Name of the one attribute whose button currently shows the expanded arrow, or null;
     * setExpand keeps this to a single entry.
     */
    private var expandedAttrName: String? = null
    /**
     * Set by a tap that arrives before the view reaches the top of the screen; onLayout consumes
     * both flags and clears them once the top is reached.
     */
    private var pendingOpenAttributeName: String? = null
    private var pendingOpenPanelOnScrollToTop = false

    internal lateinit var recyclerView: RecyclerView

    protected val theme: MNCTheme = MNCThemeBuilder().build(context, MonocleEnvironment.config.appProperty)
    private val scrollOffset = pixelSize(R.dimen.ymnc_attribute_selector_scroll_offset)
    /**
     * Reused buffers for getGlobalVisibleRect, so taps and layout passes do not allocate new
     * objects.
     */
    private val visibleRect = Rect()
    private val visibleOffset = Point()

    /**
     * Called when an attribute button is clicked.
     */
    protected val onAttributeClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val filterData = event.holder.getConfiguration().data as? MNCSndFilter ?: return
            val listener = attributeButtonListener
            if (listener?.onAttributeButtonClicked(filterData) == true) {
                return
            }
            val title = filterData.title
            requestScrollToTop()
            getGlobalVisibleRect(visibleRect, visibleOffset)
            // The top edge is unclipped when the visible rect's top equals the view's global y
            // offset; for example, rect top 80 with offset 80 opens now, while rect top 120 with
            // offset 80 defers the open to onLayout.
            if (visibleRect.top == visibleOffset.y) {
                setExpand(title, true)
                showAttributePicker(title)
            } else {
                pendingOpenPanelOnScrollToTop = true
                pendingOpenAttributeName = title
            }

            // Tracking is sent only when both tracking params and conditions exist, and it writes
            // the space id into the shared conditionData before building the event.
            if (trackingParams != null && conditionData != null) {
                conditionData!!.spaceId = trackingParams!!.spaceId.toString()

                // The cluster entry's internal title is replaced by a localized string for the
                // tracked content name.
                val contentName = if (title == MNCSndFilter.getClusterTitle()) {
                    resources.getString(R.string.ymnc_category_layer_title)
                } else {
                    title
                }
                TrackEventPattern.AttributeNameClicked
                    .createEvent(trackingParams!!, conditionData!!)
                    .withScreenName()
                    .withContentName(contentName)
                    .withSearchKeyword()
                    .send()
            }
        }
    }

    /**
     * Returns silently unless setData and trackingParams have supplied everything. It also does
     * nothing when the filter list is empty, a picker is already showing, or the conditions are in
     * store/seller mode. A single AttributePicker instance is reused, receiving this view and the
     * confirm handler only as weak references.
     */
    private fun showAttributePicker(attrName: String) {
        if (filters == null
            || conditionData == null
            || srpDataSource == null
            || trackingParams == null
        ) {
            return
        }

        val data = srpDataSource!!
        val conditions = conditionData!!

        if (filters!!.isNotEmpty()
            && (attributePicker == null || !attributePicker!!.isShowing)
            && !conditions.isInStoreOrSeller
        ) {
            var picker = attributePicker
            if (picker == null) {
                picker = AttributePicker(context)
                attributePicker = picker
            }
            picker.setData(
                data, conditions, trackingParams!!, filters!!, attrName,
                WeakReference(this@AttributeSelector), WeakReference(filterConfirmHandler)
            )
            picker.setOnDismissListener(dismissListener)
            // A y offset of minus this view's height makes the popup's top line up with this
            // view's top instead of hanging below it.
            picker.showAsDropDown(this@AttributeSelector, 0, -height)
        }
    }

    /**
     * Forwards to whatever onFilterConfirmListener is set at call time, so the picker holds one
     * stable object even after the public listener is replaced or cleared on detach.
     */
    private val filterConfirmHandler = object : OnFilterConfirmListener {
        override fun onFiltersConfirmed(filterType: MNCFilterType, filterSet: MNCUiFilterSet) {
            onFilterConfirmListener?.onFiltersConfirmed(filterType, filterSet)
        }
    }

    private val dismissListener = PopupWindow.OnDismissListener {
        // Always unset expanded state when panel gets dismissed
        val name = expandedAttrName
        if (name != null) {
            setExpand(name, false)
        }
    }

    /**
     * Copies the other selector's list scroll position into this one's list.
     */
    fun copyLayoutManagerStateFrom(attributeSelector: AttributeSelector) {
        attributeSelector.recyclerView.syncScrollingStateTo(recyclerView)
    }

    override fun onDetachedFromWindow() {
        // The picker itself is kept; only the listener is released and the popup closed
        onFilterConfirmListener = null
        attributePicker?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated into this FrameLayout first, because the recycler view lookup
        // below depends on it.
        inflate(context, R.layout.ymnc_attribute_selector, this)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView = findViewById(R.id.ymnc_attribute_selector_recycler_view)
        recyclerView.apply {
            // No item animator, so toggling expansion with notifyItemChanged redraws the button
            // without a change animation.
            itemAnimator = null
            layoutManager = this@AttributeSelector.layoutManager
            addItemDecoration(AttributeItemDecoration())
        }
        setupAdapter()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Finishes a deferred open; the flags stay set and are rechecked on every layout until the
        // top edge becomes unclipped.
        if (pendingOpenPanelOnScrollToTop && pendingOpenAttributeName != null) {
            getGlobalVisibleRect(visibleRect, visibleOffset)
            if (visibleRect.top == visibleOffset.y) {
                setExpand(pendingOpenAttributeName!!, true)
                showAttributePicker(pendingOpenAttributeName!!)

                // reset state when scroll-to-top is done
                pendingOpenAttributeName = null
                pendingOpenPanelOnScrollToTop = false
            }
        }
    }

    fun scrollToLastSelectedAttribute() {
        val index = adapter.findLastUpdateIndex()
        // Puts the item just before the last updated one at scrollOffset from the start; an index
        // of 5 scrolls to position 4, and 0 or less clamps to position 0.
        layoutManager.scrollToPositionWithOffset(max(0, index - 1), scrollOffset)
    }

    /**
     * Sets corresponding data models to this [AttributeSelector]
     */
    fun setData(
        srpDataSource: MNCSrpDataSource,
        conditionData: MNCSearchConditionData,
        newFilters: List<MNCSndFilter>,
        skipSameFilters: Boolean
    ) {
        // Skip when the same filter list instance is set again
        if (filters === newFilters && skipSameFilters) {
            // When skipping, the data source and conditions are also left unchanged.
            return
        }
        this.filters = newFilters
        this.srpDataSource = srpDataSource
        this.conditionData = conditionData
        // The adapter contents are fully replaced and refreshed rather than diffed.
        adapter.clear()
        adapter.addAll(newFilters)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sets expanded state of given attribute.
     */
    fun setExpand(attrName: String, isExpanded: Boolean) {
        // Collapses the previously expanded attribute first. The field is cleared before the
        // recursive call so that call does not enter this branch again.
        expandedAttrName?.let {
            expandedAttrName = null
            setExpand(it, false)
        }

        adapter.getByName(attrName).also { model ->
            if (model != null) {
                model.isExpanded = isExpanded
                adapter.notifyItemChanged(model)
                // An unknown name changes nothing here, so the earlier attribute stays collapsed
                // and no attribute remains expanded.
                expandedAttrName = if (isExpanded) attrName else null
            }
        }
    }

    /** Set a [OnClickAttributeButtonListener] to this [AttributeSelector] */
    fun setOnClickAttributeButtonListener(listener: OnClickAttributeButtonListener) {
        attributeButtonListener = listener
    }


    /**
     * Creates [AttributeAdapter] and set it to [recyclerView]. Subclasses should override
     * this method for custom installation of [AttributeAdapter].
     */
    protected open fun setupAdapter() {
        recyclerView.setHasFixedSize(true)

        // Taps on every AttributeViewHolder are routed through the adapter's event hub to
        // onAttributeClicked.
        adapter = AttributeAdapter(theme)
        adapter.eventHub {
            setOnClickListener(AttributeViewHolder::class.java, onAttributeClicked)
        }
        recyclerView.adapter = adapter
    }

    private fun requestScrollToTop() {
        // Sent over LocalBroadcastManager, so only receivers in this process see it; this view
        // learns the outcome only by checking its position in onLayout.
        val request = Intent("action_request_scroll_to_top")
        LocalBroadcastManager.getInstance(context).sendBroadcast(request)
    }
}
