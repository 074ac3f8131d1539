package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderLoader
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCEmptyViewPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCIntentDdPresenter
import java.util.HashMap

class MNCSearchFragment : Fragment(),
    MNCFilterDialogFragment.OnFilterConfirmListener,
    OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    interface IMNCSearchPerformListener {
        /**
         * Callback to perform action at the beginning of a searching(Starting a new search page).
         */
        fun showSearchPage(condition: MNCSearchConditionData)

        // Show the image search page
        fun showImageSearchPage(conditionData: MNCSearchConditionData)

        /**
         * Perform action when an item in the product list is clicked
         * and return additional parameters if needed
         */
        fun showProductItemPage(product: MNCProduct): HashMap<String, Any?>?

        /**
         * Perform action for showing another page
         * and return additional parameters if needed
         */
        fun showOtherPage(args: Bundle): HashMap<String, Any?>?

        /**
         * Notify search condition is changed.
         */
        fun notifySearchConditionChanged(condition: MNCSearchConditionData)

        companion object {
            const val KEY_OTHER_PAGE_TYPE: String = "other_page_type"
            const val KEY_OTHER_PAGE_DATA: String = "other_page_data"
            const val KEY_DESTINATION_TYPE: String = "destinationType"
            const val DESTINATION_TYPE_BROWSER: Int = 1
            const val DESTINATION_TYPE_NONE: Int = 2
        }
    }

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: ProductListAdapter
        internal set
    private var browseModeMenuItem: MenuItem? = null
    private lateinit var emptyView: MNCEmptyView
    private var customEmptyViewPresenter: IMNCEmptyViewPresenter? = null
    private var customIntentDdPresenter: IMNCIntentDdPresenter? = null
    var promoButtonDelegate: IMNCPromoButtonDelegate? = null
    private var searchItemDecorator: IMNCSearchItemDecorator? = null

    var customCategoryOrderLoader: MNCCustomCategoryOrderLoader? = null

    var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None
        internal set

    lateinit var conditionData: MNCSearchConditionData
        internal set
    private lateinit var trackingParams: MNCTrackingParams

    var merchantBackfillData: MNCSearchResult? = null
        internal set

    private lateinit var dataSource: MNCSrpDataSource

    private lateinit var tracker: IMNCSrpTracker

    var searchExtListener: IMNCSearchExtListener? = null
    var searchPerformListener: IMNCSearchPerformListener? = null
    lateinit var layoutManager: GridLayoutManager
        internal set

    lateinit var filterBar: FilterBar
        internal set

    lateinit var overlayLoadingView: MNCLoadingView
        internal set

    /**
     * Reloads the search result after the search condition has been changed.
     */
    fun refreshForConditionChanged() {
        // The extension listener hears about the reload before it starts. The condition-change
        // listener is told only after handleRefresh has been called.
        searchExtListener?.onDataReload(
            conditionData,
            "app_update_condition"
        )
        handleRefresh(false)
        searchPerformListener?.notifySearchConditionChanged(conditionData)
    }

    fun setDataSource(source: MNCSrpDataSource) {
        dataSource = source
    }

    fun setTracker(tracker: IMNCSrpTracker) {
        this.tracker = tracker
    }

    /**
     * Callback to set custom EmptyViewPresenter by client side
     */
    fun setEmptyViewPresenter(presenter: IMNCEmptyViewPresenter?) {
        this.customEmptyViewPresenter = presenter
    }

    /**
     * A null mode is ignored. A mode that did not come from the user is stored only if the user
     * has not already picked one, so an automatic change never overrides the user's choice. The
     * filter bar button is updated even when the adapter already shows the requested mode.
     */
    fun setDisplayMode(newMode: MNCDisplayMode?, fromUser: Boolean) {
        if (newMode == null) return

        if (fromUser || !conditionData.uiSpec.isDisplayModeSetFromUser) {
            conditionData.uiSpec.setDisplayMode(newMode, fromUser)
        }

        // No need to change mode if the old value and the new value are equal.
        if (newMode != adapter.displayMode) {
            adapter.displayMode = newMode
            // The first visible position is read before setLayoutManager replaces layoutManager,
            // so the new layout can scroll back to the same item.
            val pos = layoutManager.findFirstVisibleItemPosition()
            setLayoutManager()
            // Setting the adapter again drops the views built for the old mode, so every item is
            // rebound in the new list or grid layout.
            recyclerView.adapter = adapter
            layoutManager.scrollToPosition(pos)
        }

        filterBar.updateDisplayModeButton(newMode == MNCDisplayMode.List)
    }

    /**
     * Callback to set custom IntentDdPresenter by client side
     */
    fun setIntentDdPresenter(presenter: IMNCIntentDdPresenter?) {
        this.customIntentDdPresenter = presenter
        // If the adapter does not exist yet, only the field is set here.
        if (this::adapter.isInitialized) {
            adapter.setCustomIntentDdPresenter(presenter)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        browseModeMenuItem?.let {
            // The switcher item is hidden while the empty view is showing or when the UI spec
            // turns the switcher off. Without a menu item, only the super call runs.
            val isShow = conditionData.uiSpec.isShowDisplaySwitcher
                    && emptyView.visibility != View.VISIBLE
            it.isVisible = isShow && menuVisible
        }
        super.setMenuVisibility(menuVisible)
    }

    fun setSearchItemDecorator(itemDecorator: IMNCSearchItemDecorator?) {
        searchItemDecorator = itemDecorator
        // If the adapter does not exist yet, only the field is set here.
        if (this::adapter.isInitialized) {
            adapter.setSearchItemDecorator(itemDecorator)
        }
    }

    fun showCategoryDialog() {
        val categoryDialog = MNCCategoryDialogFragment.newInstance(
            conditionData, adapter.searchResult, trackingParams
        )
        categoryDialog.setOnCategoryConfirmListener(object :
            MNCCategoryDialogFragment.OnCategoryConfirmListener {
            override fun onCategoryConfirmed(category: MNCCategory?) {
                updateCategoryAndShowSRP(category, MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog)
            }
        })
        // Showing a dialog after the state has been saved makes the fragment transaction throw, so
        // in that case the dialog is not shown at all.
        if (!childFragmentManager.isStateSaved) {
            categoryDialog.show(
                this@MNCSearchFragment.childFragmentManager,
                MNCCategoryDialogFragment::class.java.simpleName
            )
        }
    }

    fun showFilterDialog() {
        filterBar.showFilterDialog(null, false)
    }

    /**
     * Switches between list and grid display modes
     */
    fun toggleDisplayMode() {
        searchExtListener?.onDataReload(
            conditionData, "display_mode_changed"
        )
        val oldMode = adapter.displayMode
        // This flag describes the mode being switched to: it is true when the old mode was Grid
        // and the new mode will be List, so the menu icon shows the new mode.
        val isListMode = !(oldMode == MNCDisplayMode.List)
        browseModeMenuItem?.let {
            setMenuIconByDisplayMode(it, isListMode)
        }

        val newMode =
            if (oldMode == MNCDisplayMode.List) MNCDisplayMode.Grid else MNCDisplayMode.List
        // Passing fromUser as true makes this choice override any earlier automatic mode. The
        // choice is also saved as the user's preferred mode.
        setDisplayMode(newMode, true)
        PreferenceUtils.setUserDisplayMode(newMode)
        tracker.logDisplayModeChanged(conditionData, newMode)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            conditionData: MNCSearchConditionData
        ): MNCSearchFragment {
            val args = Bundle()
            // The search condition travels as a Parcelable in the arguments, so it is kept when
            // the fragment is recreated.
            args.putParcelable("arg_search_conditions", conditionData)
            val fragment = MNCSearchFragment()
            fragment.arguments = args
            // This fragment adds items to the options menu, such as the display mode switcher.
            fragment.setHasOptionsMenu(true)
            return fragment
        }
    }

}
