package com.yahoo.mobile.client.android.monocle.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCEmptyViewPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import com.yahoo.mobile.client.android.monocle.view.utils.MNCSrpEmptyViewHelper

class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener,
        OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    internal lateinit var trackingParams: MNCTrackingParams
    internal lateinit var dataSource: MNCSrpDataSource
    internal lateinit var tracker: IMNCSrpTracker

    internal lateinit var adapter: ProductListAdapter
    private lateinit var theme: MNCTheme

    internal lateinit var conditionData: MNCSearchConditionData

    private lateinit var emptyView: MNCEmptyView
    private var currentGlobalButtonRequest: MNCCancellableRequest? = null
    private var customEmptyViewPresenter: IMNCEmptyViewPresenter? = null
    private lateinit var property: MNCAppProperty
    private var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None

    /**
     * The click does nothing once the fragment has no activity.
     */
    private val onEmptyViewReportButtonClicked = View.OnClickListener {
        val activity = activity
        if (activity != null) {
            startActivity(RefinementReportActivity.newIntent(activity, property.refinementReportHost))
        }
    }

    /**
     * Every action button clears the filters, whatever its label says.
     */
    private val onEmptyViewActionClicked = View.OnClickListener { onClearFilter() }

    /**
     * The branches are checked in order and the first match wins. When no condition matches, the
     * default branch sets no status code, so the previous statusCode stays.
     */
    private fun displayEmptyViewForNoContent() {
        val helper = MNCSrpEmptyViewHelper(conditionData)
        if (helper.searchInBooth) {
            if (helper.withFilters) {
                emptyView.statusCode = -8
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth_with_filters),
                        string(R.string.ymnc_store_empty_action_with_filters),
                        onEmptyViewActionClicked)
            } else if (helper.searchInBoothCategory) {
                emptyView.statusCode = -7
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth_category, conditionData.getCategoryOrClusterName()),
                        string(R.string.ymnc_search_global_all_in_store),
                        onEmptyViewActionClicked)
            } else {
                emptyView.statusCode = -6
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth),
                        string(R.string.ymnc_search_global_all),
                        onEmptyViewActionClicked)
            }
        } else if (helper.inBoothHomePage) {
            emptyView.statusCode = -4
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content_in_booth_no_product))
        } else if (helper.inCategory) {
            emptyView.statusCode = -10
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_category),
                    string(R.string.ymnc_search_global_all),
                    onEmptyViewActionClicked)
        } else if (helper.withFilters) {
            emptyView.statusCode = -5
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_filters),
                    string(R.string.ymnc_store_empty_action_with_filters),
                    onEmptyViewActionClicked)
        } else if (helper.isEmptyQuery) {
            emptyView.statusCode = -4
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content_filters))
        } else if (property.isEnableEmptyViewReportForm) {
            emptyView.statusCode = -4
            emptyView.presenter = MNCEmptyViewPresenters.WithReportForm(theme, onEmptyViewReportButtonClicked)
        } else {
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content))
        }
        // update emptyText if needed.
        val spec = conditionData.uiSpec
        // A null or empty uiSpec message keeps the text the presenter set; only a non-empty
        // message overrides it.
        var emptyText = spec.emptyViewMessage
        if (emptyText == null) {
            emptyText = ""
        }
        if (emptyText.isNotEmpty()) {
            emptyView.setText(emptyText)
        }
        emptyView.setUiSpec(spec)

        emptyView.visibility = View.VISIBLE
        // The custom presenter runs after the built-in one has been assigned and the view is
        // shown, so it gets the final say.
        customEmptyViewPresenter?.showEmptyView(emptyView)

        if (helper.shouldDisplayEmptyMsgBox) {
            displayEmptyViewMsgBox()
        }

        setMenuVisibility(false)

        // tracking
        tracker.logEmptyView(conditionData)
        // The count type for later logging is set to NoResult only after the empty view has been
        // logged.
        queryCountTypeForLog = MNCQueryCountType.NoResult
    }

    private fun displayEmptyViewMsgBox() {
        emptyView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on the first layout change, so each call shows the
                // message box once and later relayouts do not show it again.
                v.removeOnLayoutChangeListener(this)
                val keyword = conditionData.keyword
                if (!TextUtils.isEmpty(conditionData.barCode)) {
                    dialogBox.setContentText(string(R.string.ymnc_search_barcode_no_content_msg))
                } else if (!TextUtils.isEmpty(keyword)) {
                    dialogBox.setContentText(string(R.string.ymnc_search_no_content_msg, keyword))
                } else {
                    dialogBox.setContentText(string(R.string.ymnc_listing_no_content_msg))
                }
                // The measured width is only known after layout, which is why this runs in the
                // listener. The width is the empty view's width minus the l margin on both sides;
                // for example, 1080 px minus 2 × 48 px gives 984 px.
                dialogBox.setWidth(emptyView.measuredWidth - pixelOffset(R.dimen.ymnc_common_margin_l) * 2)
                dialogBox.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

                val location = IntArray(2)
                filterBar.getLocationInWindow(location)

                // The box is placed just below the filter bar's top in the window plus its height
                // when the bar is visible. When the bar is hidden, the box sits at the bar's top
                // instead.
                dialogBox.showAtLocation(view, Gravity.TOP or Gravity.CENTER, 0,
                        location[1] + if (filterBar.visibility == View.VISIBLE) filterBar.measuredHeight else 0)
            }
        })
    }

    private fun displayGlobalSearchButton() {
        // The global button applies only to a non-empty keyword search inside a store or seller,
        // and never when an NDD group id is set.
        val searchInBooth = conditionData.keyword?.isNotEmpty() == true && conditionData.isInStoreOrSeller()
        val hasNDDGroup = conditionData.nddGroupId?.isNotEmpty() == true
        if (searchInBooth && !hasNDDGroup) {
            // the last item already being view type 8 means no global search button is added
            val noProductBtnExist = adapter.getItemViewType(adapter.itemCount - 1) == 8
            if (noProductBtnExist) {
                return
            }
            // remove values to form the global search condition.
            val cloned = conditionData.clone()
            // Inside a category or cluster, the global query drops category, extra and cluster but
            // keeps the seller. Otherwise it drops the seller, so the search spans all stores.
            if (conditionData.isInCategoryOrCluster) {
                cloned.category = null
                cloned.categoryExtra = null
                cloned.cluster = null
            } else {
                cloned.seller = null
            }
            // Only the total is checked, so a single item from offset 0 is enough.
            cloned.setLimit(1)
            cloned.setOffset(0)
            cloned.spaceId = trackingParams.spaceId.toString()

            currentGlobalButtonRequest = dataSource.load(cloned, object : IMNCSrpDataLoadedListener {
                override fun onSuccess(result: MNCSearchResult?) {
                    // only add global search button if search result is not empty.
                    if (result != null && result.total != 0) {
                        adapter.setStoreGlobalSearchData(result)
                    }
                }

                // Failures are ignored, so no global search button is added.
                override fun onFailure(statusCode: Int, message: String?) {}
            })
        }
    }

}
