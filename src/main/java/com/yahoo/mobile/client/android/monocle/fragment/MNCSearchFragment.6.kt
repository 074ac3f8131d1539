package com.yahoo.mobile.client.android.monocle.fragment

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingPagination
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import java.lang.ref.WeakReference

class MNCSearchFragment : Fragment(),
                              MNCFilterDialogFragment.OnFilterConfirmListener,
                              OnFilterClickListener,
                              MNCMoreButton.OnMoreButtonClickListener {

    private lateinit var property: MNCAppProperty
    private lateinit var theme: MNCTheme

    private lateinit var tracker: IMNCSrpTracker
    /**
     * Delegate handed to the filter bar for its promo button.
     */
    private var promoButtonDelegate: IMNCPromoButtonDelegate? = null

    lateinit var adapter: ProductListAdapter
    lateinit var layoutManager: GridLayoutManager

    private lateinit var recyclerView: RecyclerView
    private lateinit var backToTopButton: FloatingActionButton
    private var backToTopButtonOnClickListener: View.OnClickListener? = null
    private lateinit var loadingView: View

    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null
    lateinit var filterBar: FilterBar

    private lateinit var floatPaginationView: MNCFloatingPagination

    lateinit var conditionData: MNCSearchConditionData

    /**
     * The behaviour holds this fragment only through a WeakReference, so it does not keep the
     * fragment alive on its own.
     */
    private val scrollToTopBehavior = SrpScrollToTopBehavior(WeakReference(this))

    private fun setupLoadingView() {
        view?.let {
            if (it is ViewGroup) {
                // Inflating with the root but attachToRoot false gives the view the parent's
                // layout params; the view is then added explicitly below.
                val loadingView = LayoutInflater.from(requireContext()).inflate(theme.loadingLayoutResId, it, false) as View
                loadingView.id = R.id.ymnc_srp_loading_view
                loadingView.visibility = GONE
                // While visible, a clickable overlay consumes touches so they do not reach views
                // beneath it.
                loadingView.isClickable = true
                this.loadingView = loadingView
                // Adding at childCount puts the overlay last, so it draws above the other
                // children.
                it.addView(this.loadingView, it.childCount)
            }
        }
    }

    private fun setupFloatingPagination() {
        if (conditionData.uiSpec.isShowFloatPagination) {
            floatPaginationView.setup(recyclerView, layoutManager)
        }
    }

    private fun setupDefaultFilter() {
        // Defaults apply only when no filter is set; an existing filter set is kept and only its
        // sort is resolved against the app property.
        if (conditionData.filterSet.isEmpty()) {
            conditionData.applyDefaultFilterSet()
        } else {
            conditionData.applyAvailableSort(property)
        }
    }

    private fun setupCompareBanner() {
        view?.let {
            if (it is ViewGroup) {
                // Only List mode uses the list theme; every other display mode uses the grid
                // theme.
                val shouldShowCompareButton = when (adapter.displayMode) {
                    MNCDisplayMode.List -> theme.listItemTheme.showCompareAction
                    else -> theme.gridItemTheme.showCompareAction
                }

                if (shouldShowCompareButton) {
                    // A ViewStub can inflate only once, so this setup must run once per view.
                    val banner = it.findViewById<ViewStub>(R.id.ymnc_srp_comparison_bottom_sheet_stub)
                            .inflate()
                    banner.visibility = INVISIBLE
                    val bottomSheet = it.findViewById<MNCFloatingCompareBanner>(R.id.ymnc_srp_comparison_bottom_sheet)
                    bottomSheet.setOnStartComparisonListener(buildProductCompareListener())
                    floatingComparisonBottomSheet = bottomSheet
                }
            }
        }
    }

    private fun setupBackToTopButton() {
        backToTopButtonOnClickListener = View.OnClickListener {
            backToTopButton.hide()
            scrollToTopBehavior.scrollToTop()
        }
        backToTopButton.setOnClickListener(backToTopButtonOnClickListener)

        // Apply the gap if given
        if (conditionData.uiSpec.backToTopGap > 0) {
            // Base margin plus the extra gap converted from dp to px, each truncated; a gap of 8
            // dp at density 2.0 adds 16 px.
            val baseGap = resources.getDimension(R.dimen
                    .ymnc_common_margin).toInt()
            val addedGap = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    conditionData.uiSpec.backToTopGap,
                    resources.displayMetrics
            ).toInt()
            // This cast requires the button's parent to be a CoordinatorLayout.
            val layoutParams = backToTopButton.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.bottomMargin = baseGap + addedGap
            // Reassigning the layout params makes the new margin take effect.
            backToTopButton.layoutParams = layoutParams
        }
    }

    private fun setupFilterBar() {
        view?.let {
            if (it is ViewGroup) {
                val filterBarContainer = it.findViewById<ViewStub>(R.id.ymnc_filter_bar_view_stub)
                // The layout resource must be set before inflate, and that layout must inflate to
                // a FilterBar.
                filterBarContainer.setLayoutResource(R.layout.ymnc_view_stub_filter_bar)
                val bar = filterBarContainer.inflate() as FilterBar

                bar.setPromoButtonDelegate(promoButtonDelegate)
                bar.setTracker(tracker)
                // Child fragment manager, passed weakly, so dialogs the bar opens belong to this
                // fragment.
                bar.setFragmentManager(WeakReference(childFragmentManager))
                bar.setOnFilterOpenListener(this)
                bar.setOnFilterConfirmListener(this)
                bar.visibility = INVISIBLE
                filterBar = bar
            }
        }
    }
}
