/*
 * Shows products similar to a given product in a bottom-sheet dialog, as a grid or a list, with an
 * optional product header, sort bar and image-search entrance. The Builder packs a condition
 * object and its UI spec into the fragment arguments, and onCreate reads them back to set up the
 * view model, adapter, data source and tracker. The dialog's show listener sizes the sheet and
 * starts loading. The view model's searchResult then drives onResultLoaded, which fills either the
 * adapter or the empty view. While the sheet is dragged toward full height, spacing is
 * interpolated; collapsing or hiding it dismisses the dialog, and the tracker logs each of these
 * steps.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dp
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresenter
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SimilarProductsImageSearchEntranceViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.network.DefaultSimilarProductsDataSource
import com.yahoo.mobile.client.android.monocle.network.MNCSimilarProductsDataSource
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetType
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.SimilarProductsDefaultTracker
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsUiSpec
import com.yahoo.mobile.client.android.monocle.util.ActivityUtils
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult
import com.yahoo.mobile.client.android.monocle.viewmodel.SimilarProductsViewModel

import java.io.File

/**
 * Arguments must come from Builder.build, because onCreate throws when the condition data is
 * missing from them.
 */
class MNCSimilarProductsFragment() : BottomSheetDialogFragment() {

    /**
     * A builder to create a [MNCSimilarProductsFragment].
     */
    class Builder {

        /**
         * Both objects are mutated by every setter and only joined together in build, so setters
         * may be called in any order before build.
         */
        private val conditionData = MNCSimilarProductsConditionData()
        private val uiSpec = MNCSimilarProductsUiSpec()

        /**
         * Set the product of similar product search.
         *
         * @param product
         */
        fun setProduct(product: MNCProduct?) = apply {
            // A null product is ignored and leaves any previously set product in place.
            product?.let { conditionData.product = it }
        }

        /**
         * Set [MNCDisplayMode].
         *
         * @param displayMode The [MNCDisplayMode] to set
         */
        fun setDisplayMode(displayMode: MNCDisplayMode?) = apply {
            // A null mode is ignored, keeping whatever display mode the UI spec already holds.
            displayMode?.let { uiSpec.displayMode = it }
        }

        /**
         * Set whether to show the top sort bar.
         *
         * @param isEnabled if true, show sort bar, otherwise hide
         */
        fun setEnableSortBar(isEnabled: Boolean) = apply {
            uiSpec.enableSortBar = isEnabled
        }

        /**
         * Set whether to show the top part of the product information.
         *
         * @param isEnabled if true, show product information, otherwise hide
         */
        fun setEnableProductInfo(isEnabled: Boolean) = apply {
            uiSpec.enableProductInfo = isEnabled
        }

        /**
         * Set whether to round the top-left and top-right corners of the panel.
         *
         * @param isEnabled if true, round corner, otherwise not
         */
        fun setEnableSheetBackgroundTopRounded(isEnabled: Boolean) = apply {
            uiSpec.enableSheetBackgroundTopRounded = isEnabled
        }

        /**
         * Set whether default expand the dialog. Otherwise, the dialog only be partial visible before the user swipe
         * up the drawer.
         *
         * @param isExpanded default expand the dialog
         */
        fun setDefaultExpanded(isExpanded: Boolean) = apply {
            uiSpec.defaultExpanded = isExpanded
        }

        /**
         * Set custom [MNCTrackingParams] for tracking.
         *
         * @param trackingParams the [MNCTrackingParams] to be set.
         */
        fun setCustomTrackingParams(trackingParams: MNCTrackingParams?) = apply {
            // A null value is ignored; when no params are set, createTrackingParams falls back to
            // default params with the Similar event prefix.
            trackingParams?.also { conditionData.customTrackingParams = it }
        }

        /**
         * Set the parameters used for image search.
         */
        fun setImageSearchParameters(
            imageFile: File,
            roi: String,
            modelVersion: Int,
            detectedCategory: Int
        ) = apply {
            // All four image-search values are set together, so a single call fully replaces any
            // earlier ones.
            conditionData.imageFile = imageFile
            conditionData.roi = roi
            conditionData.modelVersion = modelVersion
            conditionData.detectedCategory = detectedCategory
        }

        /**
         * Build a [MNCSimilarProductsFragment].
         *
         * @return A new [MNCSimilarProductsFragment].
         */
        fun build(): MNCSimilarProductsFragment {
            // The UI spec travels inside the condition data; the fragment's uiSpec getter throws
            // if this link is missing.
            conditionData.uiSpec = uiSpec

            return MNCSimilarProductsFragment().also {
                val bundle = Bundle()
                // Data goes through the arguments Bundle so that a fragment recreated by the
                // framework through the no-arg constructor still finds it.
                bundle.putParcelable(KEY_CONDITION_DATA, conditionData)
                it.arguments = bundle
            }
        }
    }

    /**
     * An interface for showing product and image search page.
     */
    interface IMNCSearchPerformListener {
        /**
         * Called from the grid and list click listeners when an item is opened, and from the
         * image-search entrance with the full condition data.
         */
        fun showProductItemPage(product: MNCProduct)
        fun showImageSearchPage(conditionData: MNCSimilarProductsConditionData)
    }

    companion object {
        private const val KEY_CONDITION_DATA = "condition_data"
    }

    /**
     * Set in onCreate from the arguments; every later callback relies on it being initialised.
     */
    private lateinit var conditionData: MNCSimilarProductsConditionData

    private lateinit var viewModel: SimilarProductsViewModel

    /**
     * Read once when the instance is constructed and then shared by the theme, adapter, default
     * data source and presenters.
     */
    private val property = MonocleEnvironment.config.appProperty
    private lateinit var theme: MNCTheme
    private lateinit var adapter: MNCSimilarProductsAdapter
    private lateinit var dataSource: MNCSimilarProductsDataSource
    /**
     * Read only in onCreate, so setDataSource has an effect only when called before the fragment
     * is created.
     */
    private var customDataSource: MNCSimilarProductsDataSource? = null
    /**
     * Like the data source, this is only consulted in onCreate; afterwards the tracker field holds
     * either this value or the default tracker.
     */
    private var customTracker: IMNCSimilarPanelTracker? = null
    /**
     * Cleared in onDestroy; when it is null, clicks are still tracked but navigate nowhere.
     */
    private var searchPerformListener: IMNCSearchPerformListener? = null
    private lateinit var tracker: IMNCSimilarPanelTracker
    /**
     * Each lookup lambda raises IllegalStateException through error() when the fragment has no
     * root view, for example after it is detached.
     */
    private val titleBgView by FragmentViewFinder<View>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<View>(R.id.ymnc_similar_products_title_bg)
    }
    private val titleView by FragmentViewFinder<TextView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<TextView>(R.id.ymnc_similar_products_title)
    }
    private val closeButton by FragmentViewFinder<AppCompatImageButton>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<AppCompatImageButton>(R.id.ymnc_similar_products_close)
    }
    private val recyclerView by FragmentViewFinder<RecyclerView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<RecyclerView>(R.id.ymnc_similar_product_list)
    }
    private val emptyView by FragmentViewFinder<MNCEmptyView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<MNCEmptyView>(R.id.ymnc_similar_products_empty_view)
    }
    private val loadingViewStub by FragmentViewFinder<ViewStub>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<ViewStub>(R.id.ymnc_loading_view_stub)
    }
    private val productInfoContainer by FragmentViewFinder<View>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<View>(R.id.ymnc_similar_products_product_info_container)
    }
    private val productTitleView by FragmentViewFinder<TextView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<TextView>(R.id.ymnc_product_info_title)
    }
    private val productPriceView by FragmentViewFinder<TextView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<TextView>(R.id.ymnc_product_info_price)
    }
    private val productMaskView by FragmentViewFinder<TextView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<TextView>(R.id.ymnc_product_info_mask)
    }
    private val productImageView by FragmentViewFinder<MNCUriImageView>(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<MNCUriImageView>(R.id.ymnc_product_info_image)
    }
    /**
     * These four fields are assigned in onViewCreated and must not be touched before the view
     * exists.
     */
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var loadingView: View
    private lateinit var itemDecoration: MNCSimilarProductsItemDecoration
    private lateinit var usableScreenSize: Point

    /**
     * Starts as Relevant, is changed only by sort bar clicks, and is then copied into the adapter.
     */
    private var sortType: MNCSimilarProductsSortType = MNCSimilarProductsSortType.Relevant
    /**
     * Once true, it stays true: it stops onSlide from changing spacing and ensures swipe-to-full
     * is logged at most once.
     */
    private var isSheetExpanded: Boolean = false
    /**
     * Reset in onStop so that the next resume can log the screen view again.
     */
    private var isScreenViewLogged = false
    private var isDisplayLogged = false
    /**
     * False until the first onStop, so the very first onResume logs no screen view; only resumes
     * after a stop do.
     */
    private var resumeFromBackPressed = false
    /**
     * These pixel sizes are filled by createItemDecoration; expandedDividerOffset is the expanded
     * size minus the initial size.
     */
    private var initialDividerSize: Int = 0
    private var expandedDividerSize: Int = 0
    private var expandedDividerOffset: Int = 0
    private var itemVerticalSpacing: Int = 0
    /**
     * Stays 0 until a result arrives, and is passed to logDismissed together with the current
     * product count.
     */
    private var loadedAt: Long = 0

    private val onBottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // After full expansion the spacing is fixed at its expanded values; the view check
            // guards updateDialogPadding, which reads view-bound fields.
            if (isSheetExpanded || view == null) {
                return
            }
            // slideOffset runs from 0 when collapsed to 1 when expanded. For example, with an
            // initial size of 8 and an expanded size of 16, an offset of 0.5 gives a spacing of 8
            // + 4 = 12.
            updateDialogPadding(slideOffset)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    // With a peek height of 0, dragging down ends in the collapsed state, which
                    // the branch below turns into a dismissal.
                    behavior.peekHeight = 0
                    // Forces the final expanded spacing, since onSlide may stop short of exactly
                    // 1.
                    updateDialogPadding(1f)
                    if (!isSheetExpanded) {
                        tracker.logSwipeToFull(conditionData)
                        isSheetExpanded = true
                    }
                    // Nested scrolling is disabled in onViewCreated and turned on here only once
                    // the sheet is fully expanded.
                    recyclerView.isNestedScrollingEnabled = true
                }
                BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                    // Both states close the dialog through the overridden
                    // dismissAllowingStateLoss, which also logs the dismissal.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * A null result is ignored; for every other result the loading view is hidden and loadedAt is
     * stamped before branching.
     */
    private val onResultLoaded = Observer<MNCSimilarProductsResult?> { result ->
        if (result == null) {
            return@Observer
        }
        val exception = result.error
        val products = result.products

        loadingView.visibility = View.GONE
        loadedAt = System.currentTimeMillis()
        // An error takes precedence over products, so a result carrying both shows the failure
        // message.
        if (exception != null) {
            adapter.clear()
            adapter.notifyDataSetChanged()
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_SIMILAR_PRODUCTS
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(
                string(R.string.ymnc_search_api_failure),
                string(R.string.ymnc_similiar_products_empty_back),
                onEmptyViewClicked
            )
            emptyView.setIconVisibility(View.GONE)
            emptyView.visibility = View.VISIBLE
        } else if (products.isEmpty()) {
            adapter.clear()
            adapter.notifyDataSetChanged()
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_SIMILAR_PRODUCTS
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(
                string(R.string.ymnc_similiar_products_no_content),
                string(R.string.ymnc_similiar_products_empty_back),
                onEmptyViewClicked
            )
            emptyView.setIconVisibility(View.GONE)
            emptyView.visibility = View.VISIBLE
        } else {
            // The raw list is stored so that later sort changes can rebuild the rows from it. The
            // rows are then rebuilt with headers in the current sort order.
            adapter.setUnsortedProducts(result.products)
            adapter.clear()
            adapter.addProductsWithHeaders()
            adapter.notifyDataSetChanged()
            // Logs display only for a non-empty result, and only once per instance.
            logDisplay()
        }
        // Every result, including empty and failed ones, scrolls the list back to its top.
        layoutManager.scrollToPosition(0)
    }

    private val onEmptyViewClicked = View.OnClickListener { dismiss() }

    private val onGridItemClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // This listener is registered only for grid holders in onActivityCreated, so the cast
            // matches that class; a holder whose data is not an MNCProduct is ignored.
            val holder = event.holder as MNCSimilarProductGridViewHolder
            val product = holder.getConfiguration().data as? MNCProduct
                ?: return

            // A tap on the like view is only tracked; a tap anywhere else opens the product and
            // logs the click.
            if (event.view.id == R.id.ymnc_similar_product_item_like) {
                tracker.logProductLiked(conditionData, product, holder.isLiked)
            } else {
                searchPerformListener?.showProductItemPage(product)
                // The holder's adapter position is mapped through getProductPosition before
                // logging, together with the total productCount.
                tracker.logItemClicked(
                    conditionData,
                    product,
                    adapter.getProductPosition(holder.adapterPosition),
                    adapter.productCount
                )
            }
        }
    }

    /**
     * Handles list-mode holders the same way the grid listener handles grid holders.
     */
    private val onListItemClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder as MNCSimilarProductListViewHolder
            val product = holder.getConfiguration().data as? MNCProduct
                ?: return
            if (event.view.id == R.id.ymnc_similar_product_item_like) {
                tracker.logProductLiked(conditionData, product, holder.isLiked)
            } else {
                searchPerformListener?.showProductItemPage(product)
                tracker.logItemClicked(
                    conditionData,
                    product,
                    adapter.getProductPosition(holder.adapterPosition),
                    adapter.productCount
                )
            }
        }
    }

    private val onSortBarClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val id = event.view.id
            // Any other view id leaves sortType unchanged, but the list is still rebuilt and the
            // click is still logged.
            when (id) {
                R.id.ymnc_similar_product_sort_related -> sortType = MNCSimilarProductsSortType.Relevant
                R.id.ymnc_similar_product_sort_price_low_to_high -> sortType = MNCSimilarProductsSortType.PriceAsc
            }

            // Rows are rebuilt from the unsorted products stored when the result was loaded, now
            // in the new order.
            adapter.sortType = sortType
            adapter.clear()
            adapter.addProductsWithHeaders()
            adapter.notifyDataSetChanged()
            tracker.logSortButtonClicked(conditionData, sortType)
        }
    }

    /**
     * Shown only when the adapter enables the entrance, which onCreate ties to the product's
     * predicted categories.
     */
    private val onImageSearchEntranceClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            searchPerformListener?.showImageSearchPage(conditionData)
            tracker.logImageSearchEntranceClicked(conditionData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument throws here, so the fragment cannot run unless it was created by the
        // Builder.
        conditionData = (arguments?.getParcelable<MNCSimilarProductsConditionData>(KEY_CONDITION_DATA))
            ?: throw IllegalStateException("conditionData is null")

        // The view model is scoped to this fragment and outlives recreation, which is why a
        // restored dialog does not reload.
        viewModel = ViewModelProviders.of(this).get(SimilarProductsViewModel::class.java)
        theme = MNCThemeBuilder().build(this@MNCSimilarProductsFragment.requireContext(), property)
        val predictedCategoryIds = conditionData.product?.predictedCategoryIds ?: emptyList()
        adapter = MNCSimilarProductsAdapter(property, theme).apply {
            displayMode = uiSpec.displayMode
            enableSortBar = uiSpec.enableSortBar
            // The entrance is enabled only when the product's predicted category ids contain this
            // exact value; with no product the list is empty and it stays off.
            enableImageSearchEntrance =
                predictedCategoryIds.contains("predicted_category_clothes")
        }
        // A custom source or tracker set before onCreate wins; otherwise the defaults are built
        // here.
        dataSource = customDataSource ?: DefaultSimilarProductsDataSource(property)
        tracker = customTracker ?: SimilarProductsDefaultTracker(createTrackingParams())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container exists only once the dialog is shown, so all sheet setup and the
        // first load happen in this listener.
        dialog.setOnShowListener { di ->
            if (!this@MNCSimilarProductsFragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return@setOnShowListener
            }

            if (di !is BottomSheetDialog) {
                return@setOnShowListener
            }
            // design_bottom_sheet is the Material bottom-sheet container; if it is absent, no
            // setup or load happens.
            val sheet = di.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            // A transparent container lets the layout's own title background, with its optional
            // rounded corners, show through.
            sheet.setBackgroundColor(Color.TRANSPARENT)

            val layoutParams = sheet.layoutParams
            // Full-height layout params let the sheet expand to the whole screen.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            sheet.layoutParams = layoutParams

            val behavior = BottomSheetBehavior.from(sheet)
            behavior.setBottomSheetCallback(onBottomSheetCallback)
            // Registers the slide and state callback before choosing the initial state from the UI
            // spec.
            behavior.state = if (uiSpec.defaultExpanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
            // Loads only on a fresh start; after recreation the retained view model's LiveData
            // delivers its latest value to the new observer.
            if (savedInstanceState == null) {
                loadSimilarProducts()
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_similar_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This local theme shadows the field; it is built from the activity and used only for the
        // loading layout.
        val theme = MNCThemeBuilder().build(requireActivity(), property)
        // The layout must be set before inflate, and a ViewStub can be inflated only once.
        loadingViewStub.setLayoutResource(theme.loadingLayoutResId)
        loadingView = loadingViewStub.inflate().apply {
            visibility = View.GONE
            isClickable = false
        }
        titleView.text = string(R.string.ymnc_similiar_products_title)
        // Only the first four radii are set, which round the top-left and top-right corners by
        // 6dp; the bottom corners stay square.
        val corner = if (uiSpec.enableSheetBackgroundTopRounded) dp(6) else 0f

        (titleBgView.background as GradientDrawable).cornerRadii =
            floatArrayOf(corner, corner, corner, corner, 0f, 0f, 0f, 0f)
        closeButton.setOnClickListener { dismiss() }
        // The span count and span lookup both come from the adapter, so the adapter decides how
        // wide each row is.
        layoutManager = GridLayoutManager(requireContext(), adapter.numColumns).apply {
            spanSizeLookup = adapter.spanSizeLookup
        }
        itemDecoration = createItemDecoration()
        usableScreenSize = ActivityUtils.getAppUsableScreenSize(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // This keeps the list at least as tall as the usable screen even when there are few items.
        recyclerView.minimumHeight = usableScreenSize.y
        // With no animator, the full rebuilds after loading and sorting redraw without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(itemDecoration)
        // Stays off until the sheet reaches STATE_EXPANDED, where it is enabled again.
        recyclerView.isNestedScrollingEnabled = false
        emptyView.visibility = View.GONE

        val product = conditionData.product
        // The header appears only when a product exists and the UI spec enables it.
        if (product != null && uiSpec.enableProductInfo) {
            productInfoContainer.visibility = View.VISIBLE
            showProductInfo(product)
        } else {
            productInfoContainer.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers click handling per view-holder class; each listener casts the holder to the
        // class it is registered for.
        adapter.eventHub {
            setOnClickListener(MNCSimilarProductGridViewHolder::class.java, onGridItemClicked)
            setOnClickListener(MNCSimilarProductListViewHolder::class.java, onListItemClicked)
            setOnClickListener(MNCSimilarProductSortBarViewHolder::class.java, onSortBarClicked)
            setOnClickListener(SimilarProductsImageSearchEntranceViewHolder::class.java, onImageSearchEntranceClicked)
        }
        // Observes with the fragment itself as owner, matching the lifetime of the fragment-scoped
        // view model.
        viewModel.searchResult.observe(this, onResultLoaded)
    }

    override fun onResume() {
        super.onResume()
        if (resumeFromBackPressed) {
            logScreenView()
        }
    }

    override fun onStop() {
        // Clearing the flag here lets logScreenView fire again on the next resume.
        isScreenViewLogged = false
        resumeFromBackPressed = true
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the host's listener so that clicks arriving after destruction navigate nowhere.
        searchPerformListener = null
        super.onDestroy()
    }

    override fun dismiss() {
        // Both dismiss paths log the load time (0 if nothing loaded) and the product count before
        // closing.
        tracker.logDismissed(conditionData, loadedAt, adapter.productCount)
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        tracker.logDismissed(conditionData, loadedAt, adapter.productCount)
        super.dismissAllowingStateLoss()
    }

    /**
     * Must be called before onCreate, because the data source is chosen there and never changes
     * afterwards.
     */
    fun setDataSource(dataSource: MNCSimilarProductsDataSource) {
        this.customDataSource = dataSource
    }

    fun setSearchPerformListener(listener: IMNCSearchPerformListener?) {
        searchPerformListener = listener
    }

    @Deprecated(
        message = "Use setTracker with IMNCSimilarPanelTracker instead",
        level = DeprecationLevel.ERROR
    )
    /**
     * Calls to this overload are rejected at compile time because of DeprecationLevel.ERROR.
     */
    fun setTracker(tracker: IMNCSimilarProductsTracker) {
    }

    /**
     * Must be called before onCreate; afterwards the tracker already in use stays.
     */
    fun setTracker(tracker: IMNCSimilarPanelTracker) {
        customTracker = tracker
    }

    private fun createItemDecoration(): MNCSimilarProductsItemDecoration {
        initialDividerSize = pixelOffset(R.dimen.ymnc_similar_products_dialog_grid_initial_padding)
        expandedDividerSize = pixelOffset(R.dimen.ymnc_similar_products_dialog_grid_expanded_padding)
        // For example, an initial size of 8px and an expanded size of 16px give an offset of 8px.
        expandedDividerOffset = expandedDividerSize - initialDividerSize

        // Grid mode reuses the initial divider as its vertical spacing, which then grows while
        // sliding. List mode uses its own dimension, which stays fixed.
        itemVerticalSpacing = if (uiSpec.displayMode == MNCDisplayMode.Grid) {
            initialDividerSize
        } else {
            pixelOffset(R.dimen.ymnc_similar_products_dialog_list_vertical_padding)
        }

        // The when expressions cover both display modes without an else branch, so a new mode
        // would need values here to compile.
        return MNCSimilarProductsItemDecoration(
            adapter.numColumns,
            when (uiSpec.displayMode) {
                MNCDisplayMode.Grid -> dpInt(4)
                MNCDisplayMode.List -> dpInt(12)
            },
            when (uiSpec.displayMode) {
                MNCDisplayMode.Grid -> dpInt(4)
                MNCDisplayMode.List -> dpInt(8)
            },
            initialDividerSize,
            itemVerticalSpacing
        )
    }

    private fun createTrackingParams(): MNCTrackingParams {
        // Custom params from the Builder take precedence; otherwise default params with the
        // Similar event prefix are built.
        return conditionData.customTrackingParams ?: MNCTrackingParams.Builder.buildTrackingParams {
            setEventPrefix(TrackEventPrefix.Similar)
        }
    }

    /**
     * Builder.build always attaches the spec, so this throws only for arguments created some other
     * way.
     */
    private val uiSpec: MNCSimilarProductsUiSpec
        get() = conditionData.uiSpec ?: throw IllegalStateException("uiSpec is null")

    private fun loadSimilarProducts() {
        // Show the loading view and hide the empty view before loading
        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE

        // The view model publishes to searchResult, which onResultLoaded observes to hide the
        // loading view again.
        viewModel.loadSimilarProducts(dataSource, conditionData)
    }

    private fun logDisplay() {
        // Display is logged once per instance; the flag is also set when nothing was logged, such
        // as a null product or no matching target type.
        if (isDisplayLogged) {
            return
        }
        val product = conditionData.product

        // The Image target type is checked first, so when both types are present only the Image
        // display is logged.
        if (adapter.hasProductWithTargetType(MNCTrackTargetType.Image.i13nValue)) {
            if (product != null) {
                tracker.logItemDisplayed(
                    conditionData,
                    product,
                    MNCTrackTargetType.Image.i13nValue,
                    adapter.getCcode(),
                    adapter.productCount
                )
            }
        } else if (adapter.hasProductWithTargetType(MNCTrackTargetType.ViewAlsoView.i13nValue) && product != null) {
            tracker.logItemDisplayed(
                conditionData,
                product,
                MNCTrackTargetType.ViewAlsoView.i13nValue,
                adapter.getCcode(),
                adapter.productCount
            )
        }
        isDisplayLogged = true
    }

    private fun logScreenView() {
        // Guarded so that repeated resumes log the screen at most once until onStop resets the
        // flag.
        if (isScreenViewLogged) {
            return
        }
        tracker.logScreen(conditionData)
        isScreenViewLogged = true
    }

    private fun showProductInfo(product: MNCProduct) {
        productImageView.loadImage(product.defaultImageUrl)
        productTitleView.text = product.title
        // Price and mask presentation are built from the shared property and bound straight into
        // the header views.
        val pricePresentSpec = ProductPricePresentSpecBuilder(property).build(product)
        ProductPricePresenter(pricePresentSpec).bindTo(productPriceView, null, null)
        val maskSpec = ProductMaskPresentSpecBuilder(property).build(product)
        ProductMaskPresenter(maskSpec).bindTo(productMaskView)
    }

    @Suppress("MagicNumber")
    private fun updateDialogPadding(slideOffset: Float) {
        // The spacing between items grows linearly from the initial size at offset 0 to the
        // expanded size at offset 1.
        val paddingSpace = initialDividerSize + (expandedDividerOffset * slideOffset).toInt()

        // For grid, adjust the blank area around the list container with the slide offset.
        if (uiSpec.displayMode == MNCDisplayMode.Grid) {
            // Sheet padding grows from expandedDividerOffset to expandedDividerOffset plus
            // initialDividerSize, while the root padding works out to initialDividerSize times (1
            // − slideOffset). With 8 and 16px, offset 0 gives 8 and 8, and offset 1 gives 16 and
            // 0.
            val sheetPadding = expandedDividerOffset + (initialDividerSize * slideOffset).toInt()
            val productImageMargin = expandedDividerOffset + (initialDividerSize - sheetPadding)
            itemDecoration.setHorizontalSpacing(paddingSpace)
            itemDecoration.setVerticalSpacing(paddingSpace)
            recyclerView.setPadding(sheetPadding, 0, sheetPadding, 0)
            view?.setPadding(productImageMargin, 0, productImageMargin, 0)
            (productImageView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The image's left margin is reset to a fixed 8dp on every call, independent of
                // the offset.
                leftMargin = dpInt(8)
                productImageView.layoutParams = this
            }
        } else {
            itemDecoration.setHorizontalSpacing(paddingSpace)
            // In list mode only the horizontal spacing follows the slide; the vertical spacing
            // stays at its list value.
            itemDecoration.setVerticalSpacing(itemVerticalSpacing)
        }
        // The sort bar margin follows the same offset in both display modes.
        adapter.updateSortBarMargin(slideOffset)
    }
}
