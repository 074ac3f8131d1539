/*
 * A FrameLayout that inflates the filter bar layout and wires up three sort buttons, an optional
 * promo button, a filters button and a display-mode button. setData must run first. It stores the
 * search condition, result, default filter set, extra filters and tracking params, then configures
 * the left and right sort buttons, pushes the filter set into all three sort buttons and tints the
 * filters icon. When the delegate and the condition's UI spec both allow it, the promo button
 * takes the right sort slot and the right sort options move into the left button; a global layout
 * listener does the same merge when the right button's text gets ellipsized. Tapping filters opens
 * MNCFilterDialogFragment through a weakly held FragmentManager, and confirmed filters are stored
 * in filterSet and forwarded to the registered confirm listener.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.PorterDuff
import android.location.Location
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.fragment.app.FragmentManager
import com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle.throttle
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.filters.FilterBarConfig
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.isInflated
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCLocationUpdateListener
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import java.lang.ref.WeakReference

/**
 * Filter bar view for MNC, handles its sort, filter and display mode buttons.
 */
class FilterBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read from the environment on every access rather than cached, so each setup call uses
     * whatever filter bar config is current.
     */
    private val config: FilterBarConfig
        get() = MonocleEnvironment.config.appProperty.filterBarConfig

    // UI
    private val leftSortButton by lazy { findViewById<FilterBarSortButton>(R.id.ymnc_filter_bar_left_sort) }
    /**
     * Configured once in init and never hidden by this class, unlike the left and right sort
     * buttons, which setData configures.
     */
    private val priceSortButton by lazy { findViewById<FilterBarSortButton>(R.id.ymnc_filter_bar_price_sort) }
    private val rightSortButton by lazy { findViewById<FilterBarSortButton>(R.id.ymnc_filter_bar_right_sort) }
    /**
     * Inflated at most once, through the promo delegate; isInflated() keeps repeated setData calls
     * from inflating it again.
     */
    private val promoItemViewStub by lazy { findViewById<ViewStub>(R.id.ymnc_filter_bar_promo_button_view_stub) }
    private val filtersButton by lazy { findViewById<ImageButton>(R.id.ymnc_filter_bar_filters) }
    private val displayModeButton by lazy { findViewById<ImageButton>(R.id.ymnc_filter_bar_display_mode) }
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow; it holds this bar only
     * through a WeakReference.
     */
    private val rightSortLayoutListener = OnRightSortGlobalLayoutListener(this)
    /**
     * Stays null until the promo stub is inflated; after that, every setData call reapplies the
     * delegate's state to it.
     */
    private var promoButton: Button? = null

    // Logic
    private var onFilterClickListener: OnFilterClickListener? = null
    /**
     * Kept so the dialog's own confirm callback in showFilterDialog can forward to it; the sort
     * buttons receive the same listener directly.
     */
    private var onFilterConfirmListener: MNCFilterDialogFragment.OnFilterConfirmListener? = null
    private var promoButtonDelegate: IMNCPromoButtonDelegate? = null
    private var searchConditionData: MNCSearchConditionData? = null
    private var searchResult: MNCSearchResult? = null
    /**
     * Replaced both by setData and by the filter dialog's confirm callback; compared against
     * defaultFilterSet to decide the filters icon tint.
     */
    private var filterSet: MNCUiFilterSet? = null
    private var defaultFilterSet: MNCUiFilterSet? = null
    private var extraFilters: List<MNCSndFilter>? = null
    /**
     * Weak so the bar does not keep the FragmentManager alive; showFilterDialog does nothing when
     * this is unset or already cleared.
     */
    private var fragmentManagerRef: WeakReference<FragmentManager>? = null
    private var trackingParams: MNCTrackingParams? = null
    private var tracker: IMNCSrpTracker? = null

    // Tint for the filters button icon when the filters differ from the default set
    private val linkColor: Int

    /**
     * Assigned in init only after the layout is inflated.
     */
    private val appProperty: MNCAppProperty
    private val theme: MNCTheme

    /**
     * return true if current filter is different from default filter set.
     */
    private fun hasFilterChanges(): Boolean {
        // Sort filters are excluded from the comparison, so changing only the sort order does not
        // count as a change; returns false while either set is null.
        return filterSet != null &&
            defaultFilterSet != null &&
            !filterSet!!.isSameAs(
                defaultFilterSet!!,
                setOf(MNCUiFilter.Type.Sort)
            )
    }

    /**
     * Puts the left and right sort options together into the left sort button and hides the right one.
     */
    private fun setupCombinedSortButton() {
        // Does nothing until setData has stored condition data.
        searchConditionData?.let {
            // Ids and strings are appended in the same order, left then right, so their indexes
            // stay paired; for example, 2 left and 3 right options give the left button 5 entries
            // with the right options at indexes 2 to 4.
            val sortIds = ArrayList<Int>()
            sortIds.addAll(config.getLeftSortIds(it))
            sortIds.addAll(config.rightSortIds)

            val sortStrings = ArrayList<String>()
            sortStrings.addAll(config.getLeftSortStrings(it, context))
            sortStrings.addAll(config.getRightSortStrings(context))

            leftSortButton.setup(sortIds, sortStrings, false)
            rightSortButton.visibility = View.GONE
        }
    }

    private fun setupLeftSortButton() {
        searchConditionData?.let {
            // When the promo button will show, it occupies the right sort slot, so the right sort
            // options are merged into the left button instead.
            if (shouldShowPromoButton()) {
                setupCombinedSortButton()
            } else {
                val sortIds = config.getLeftSortIds(it).toList()
                val sortStrings = config.getLeftSortStrings(it, context).toList()
                leftSortButton.setup(sortIds, sortStrings, false)
            }
        }
    }

    private fun setupRightSortButton() {
        searchConditionData?.let {
            val delegate = promoButtonDelegate
            // Falls back to a regular right sort button whenever the promo is not wanted; the
            // explicit delegate null check lets the else branch use delegate without a null check.
            if (!shouldShowPromoButton() || delegate == null) {
                val sortIds = config.rightSortIds
                val sortStrings = config.getRightSortStrings(context)
                rightSortButton.setup(sortIds.toList(), sortStrings.toList(), true)
            } else {
                // initialize the view stub if needed
                if (!promoItemViewStub.isInflated()) {
                    val button = delegate.inflate(promoItemViewStub)
                    promoButton = button
                    delegate.applyState(button, it)
                    // Clicks go through the throttle wrapper; the logged selected state is read
                    // from the view after delegate.onClick has run.
                    button.throttle.setOnClickListener { view ->
                        delegate.onClick(button, it)
                        tracker?.logEventClicked(it, button.text.toString(), view.isSelected)
                    }
                    tracker?.logEventDisplay(it, button.text.toString(), button.isSelected)
                }
                // Hidden both on first inflation and on every later call while the promo is shown.
                rightSortButton.visibility = View.GONE
            }
        }
    }

    /**
     * True when the delegate wants the promo button shown and the UI spec enables it.
     */
    private fun shouldShowPromoButton(): Boolean {
        // Only the delegate can turn this true, and the UI spec flag must also be true; for
        // example, delegate true with spec false gives false, and no delegate gives false.
        var shouldShow = false
        searchConditionData?.let { condition ->
            val delegate = promoButtonDelegate
            val showPromoButtonFromCfg = condition.uiSpec.showFilterBarPromoButton
            if (shouldShow == false && delegate != null) {
                shouldShow = delegate.shouldDisplay(condition, searchResult)
            }
            shouldShow = shouldShow && showPromoButtonFromCfg
        }
        return shouldShow
    }

    private fun updateFiltersButtonTint() {
        val icon = filtersButton.drawable
        // A button with no drawable is left untouched.
        if (icon != null) {
            if (hasFilterChanges()) {
                // mutate() keeps the color filter from spreading to other drawables that share the
                // same constant state; SRC_ATOP tints the icon's opaque pixels with linkColor.
                icon.mutate().setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP)
            } else {
                // Clearing the filter restores the icon's own colors when the filters match the
                // default set.
                icon.mutate().setColorFilter(null)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener fires on every layout pass of the tree, which is how ellipsized right sort
        // text gets detected.
        rightSortButton.viewTreeObserver.addOnGlobalLayoutListener(rightSortLayoutListener)
    }

    override fun onDetachedFromWindow() {
        // Removed before super so it pairs exactly with the registration made on attach.
        rightSortButton.viewTreeObserver.removeOnGlobalLayoutListener(rightSortLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * This is required before calling to show.
     */
    fun setData(
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?,
        defaultFilterSet: MNCUiFilterSet,
        extraFilters: List<MNCSndFilter>?,
        trackingParams: MNCTrackingParams
    ) {
        this.searchConditionData = conditionData
        this.searchResult = searchResult
        this.defaultFilterSet = defaultFilterSet
        this.filterSet = conditionData.filterSet
        this.extraFilters = extraFilters
        this.trackingParams = trackingParams

        // Both setups call shouldShowPromoButton on the same stored data, so they agree on whether
        // the promo slot is used.
        setupLeftSortButton()
        setupRightSortButton()

        // Sort buttons receive the condition's filter set from this call, not one previously
        // confirmed in the dialog.
        val filterSet = conditionData.filterSet
        leftSortButton.setFilterSet(filterSet)
        rightSortButton.setFilterSet(filterSet)
        priceSortButton.setFilterSet(filterSet)
        // Runs after filterSet and defaultFilterSet are stored, since the tint depends on both.
        updateFiltersButtonTint()

        // On the call that first inflates the promo button, setupRightSortButton has already
        // applied state, so it is applied twice that time.
        promoButton?.let {
            promoButtonDelegate?.applyState(it, conditionData)
        }
    }

    fun setFragmentManager(fragmentManagerRef: WeakReference<FragmentManager>) {
        this.fragmentManagerRef = fragmentManagerRef
    }

    fun setOnFilterConfirmListener(listener: MNCFilterDialogFragment.OnFilterConfirmListener) {
        onFilterConfirmListener = listener
        // Touches the lazily found sort buttons, so it relies on init having inflated the layout.
        leftSortButton.setOnFilterConfirmListener(listener)
        rightSortButton.setOnFilterConfirmListener(listener)
        priceSortButton.setOnFilterConfirmListener(listener)
    }

    fun setOnFilterOpenListener(listener: OnFilterClickListener) {
        onFilterClickListener = listener
        leftSortButton.setOnFilterClickListener(listener)
        rightSortButton.setOnFilterClickListener(listener)
        priceSortButton.setOnFilterClickListener(listener)
    }

    /**
     * Needs to be set before setData for the promo path to be considered at all.
     */
    fun setPromoButtonDelegate(promoButtonDelegate: IMNCPromoButtonDelegate?) {
        this.promoButtonDelegate = promoButtonDelegate
    }

    fun setShowDisplaySwitcher(showDisplaySwitcher: Boolean) {
        displayModeButton.visibility = if (showDisplaySwitcher) View.VISIBLE else View.GONE
    }

    fun setTracker(tracker: IMNCSrpTracker) {
        this.tracker = tracker
    }

    /**
     * Opens the dialog only if a FragmentManager is still reachable and setData has supplied the
     * default set, condition data and tracking params; otherwise returns silently.
     */
    fun showFilterDialog(targetToOpen: String?, openPickerFromSection: Boolean) {
        val fragmentManager: FragmentManager? = fragmentManagerRef?.get()
        if (fragmentManager != null) {
            val defaultSet = defaultFilterSet
            val conditionData = searchConditionData
            val params = trackingParams
            if (defaultSet != null && conditionData != null && params != null) {
                val filterDialog = MNCFilterDialogFragment.newInstance(
                    defaultSet, conditionData,
                    extraFilters, targetToOpen, openPickerFromSection
                )
                filterDialog.setTrackingParams(params)
                filterDialog.setOnFilterConfirmListener(object : MNCFilterDialogFragment.OnFilterConfirmListener {
                    override fun onFiltersConfirmed(filterType: MNCFilterType, filterSet: MNCUiFilterSet) {
                        // Only the stored set changes here; the outer listener decides what else
                        // to refresh.
                        this@FilterBar.filterSet = filterSet
                        onFilterConfirmListener?.onFiltersConfirmed(filterType, filterSet)
                    }
                })

                filterDialog.setOnLocationUpdateListener(object : IMNCLocationUpdateListener {
                    override fun onLocationUpdate(metroLocation: MNCMetroLocation?, gpsLocation: Location?) {
                        // Writes the dialog's location into the same condition object this bar
                        // holds, so later dialogs and the caller see the new location.
                        conditionData.metroLocation = metroLocation
                        conditionData.gpsLocation = gpsLocation
                    }
                })

                // Skip showing once the fragment manager has saved its state.
                if (!fragmentManager.isStateSaved) {
                    // Shown without a fragment tag.
                    filterDialog.show(fragmentManager, null)
                }
            }
        }
    }

    /**
     * Falls back to the combined sort button when the right sort button's text gets ellipsized.
     */
    private class OnRightSortGlobalLayoutListener(filterBar: FilterBar) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Weak so the view tree observer does not keep the bar alive through this listener.
         */
        private val filterBarRef: WeakReference<FilterBar> = WeakReference(filterBar)

        override fun onGlobalLayout() {
            val filterBar = filterBarRef.get()
            filterBar?.let {
                val rightSort = it.rightSortButton
                val layout = rightSort.layout
                if (rightSort.visibility == View.VISIBLE && layout != null) {
                    // Only the first line is checked; once merging hides the right button, the
                    // visibility check stops this from repeating on later layouts.
                    val ellipsisCount = layout.getEllipsisCount(0)
                    if (ellipsisCount > 0) {
                        filterBar.setupCombinedSortButton()
                    }
                }
            }
        }
    }

    /**
     * Shows the list view icon in list mode, else the grid view icon.
     */
    fun updateDisplayModeButton(isListMode: Boolean) {
        val resId = if (isListMode) R.drawable.ymnc_icon_filter_bar_list_view else R.drawable.ymnc_icon_filter_bar_grid_view
        displayModeButton.setImageResource(resId)
    }

    init {
        // Must run before any lazy findViewById delegate is read, since they look up views in this
        // inflated layout.
        inflate(context, R.layout.ymnc_filter_bar, this)
        appProperty = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(context, appProperty)
        linkColor = theme.linkColor
        // Price sort options are built once from config here and are not rebuilt by setData.
        priceSortButton.setup(config.priceSortIds.toList(), config.getPriceSortStrings(context).toList(), true)

        filtersButton.setOnClickListener {
            showFilterDialog(null, false)
            // The dialog is requested before the click listener is told, and the listener receives
            // a fixed label string for this button.
            onFilterClickListener?.onFilterClicked(it, "排序_篩選")
        }
        displayModeButton.setOnClickListener {
            // Only reports the click; switching modes and calling updateDisplayModeButton are left
            // to the listener's owner.
            onFilterClickListener?.onFilterClicked(it, "排序_瀏覽模式")
        }
    }
}
