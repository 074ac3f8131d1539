/*
 * Shows a dialog for drilling into a product category tree. It reads a search condition from its
 * arguments, and optionally a cached search result and tracking params, then lists category rows
 * in a RecyclerView. When a row is clicked, conditionData.category is updated and fetchData runs.
 * fetchData cancels any pending request and sends a new query; the response reaches
 * onCategoriesLoaded, which calls updateUi to refill the adapter and the product count. An
 * optional handler can take over row clicks and hide the confirm button, and the confirm listener
 * receives the final selection.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.CategoryLayerAdapter
import com.yahoo.mobile.client.android.monocle.adapter.CategoryLayerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.applyPrimaryButtonStyle
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.listener.WeakResponseListener
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.util.inflate
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import java.util.UUID

class MNCCategoryDialogFragment : DialogFragment() {

    /**
     * Called once, after dismiss, when the confirm button is pressed; the category is null if the
     * user chose MNCCategory.none.
     */
    interface OnCategoryConfirmListener {
        fun onCategoryConfirmed(category: MNCCategory?)
    }

    /**
     * shouldHandleCategoryClickByDefault is read on every click, but shouldDisplayConfirmButton is
     * read only in onViewCreated. onCategoryClicked runs only when default handling is off and the
     * clicked tree is either none or not fake.
     */
    interface MNCCustomBehaviorHandler {
        fun shouldHandleCategoryClickByDefault(): Boolean
        fun shouldDisplayConfirmButton(): Boolean
        fun onCategoryClicked(category: MNCCategory?)
    }

    // region Views

    private val recyclerView: RecyclerView by view(R.id.ymnc_category_layer_list)

    /**
     * Its text colour is copied from the confirm button's text colours in onViewCreated.
     */
    private val productCountTextView: TextView by view(R.id.ymnc_category_layer_result_counts)

    private val toolbar: Toolbar by view(R.id.ymnc_category_layer_toolbar)

    /**
     * Holds the list and the loading overlay, which is added as its last child.
     */
    private val layerContainer: FrameLayout by view(R.id.ymnc_category_layer_content)

    private val confirmButton: Button by view(R.id.ymnc_category_layer_confirm)

    private val confirmButtonContainer: View by view(R.id.ymnc_category_layer_confirm_container)

    /**
     * Shown only after a failed request, and hidden again by any later updateUi.
     */
    private val emptyView: MNCEmptyView by view(R.id.ymnc_category_layer_emptyview)

    // endregion

    // region Variables

    private lateinit var trackingParams: MNCTrackingParams

    /**
     * Rebuilt from the arguments, then changed in place: clicks set category, and fetchData sets
     * limit, offset and spaceId.
     */
    private lateinit var conditionData: MNCSearchConditionData

    /**
     * Read only when the adapter is first created; if it is non-null, the first network fetch is
     * skipped.
     */
    private var searchResult: MNCSearchResult? = null

    /**
     * Created once per fragment instance and reattached each time the view is rebuilt, so its rows
     * survive view recreation.
     */
    private lateinit var adapter: CategoryLayerAdapter

    /**
     * Id of the request in flight, kept so fetchData and onDestroyView can cancel it.
     */
    private var currentTaskId: UUID? = null

    private lateinit var property: MNCAppProperty

    private var onCategoryConfirmListener: OnCategoryConfirmListener? = null

    private var customBehaviorHandler: MNCCustomBehaviorHandler? = null

    /**
     * Inflated again for each view and made clickable, so while it is visible it absorbs touches
     * meant for the list underneath.
     */
    private lateinit var loadingView: View

    private lateinit var theme: MNCTheme

    // endregion

    private val onEmptyViewActionClicked = View.OnClickListener {
        // Retries with the same conditionData that failed.
        fetchData()
    }

    /**
     * Passed through WeakResponseListener.from, and both callbacks check isValid first, because a
     * reply can arrive after the view is gone.
     */
    private val onCategoriesLoaded = object : ResponseListener<MNCSearchResult> {
        override fun onFailure(statusCode: Int, msg: String?) {
            // The response can arrive after the view is gone; returning early when isValid() is
            // false keeps the callback from touching views.
            if (!isValid()) {
                return
            }
            loadingView.visibility = View.GONE

            // The empty view gets the failing status code together with a retry action.
            emptyView.statusCode = statusCode
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(
                string(R.string.ymnc_search_no_network),
                string(R.string.ymnc_search_refresh),
                onEmptyViewActionClicked
            )
            emptyView.visibility = View.VISIBLE
        }

        override fun onSuccess(result: MNCSearchResult) {
            if (!isValid()) {
                return
            }
            updateUi(result)
        }
    }

    /**
     * Ignores any row whose data is not an MNCCategory. The none entry clears the selection, a
     * real category becomes the selection, and a fake category that is not none does nothing. With
     * default handling off, the handler is told about the click and conditionData is left
     * unchanged.
     */
    private val onCategoryClicked = OnViewHolderClickListener { event ->

        val config = event.holder.getConfiguration()
        val tree = config.data
        if (tree is MNCCategory) {
            val clearTree = tree == MNCCategory.none
            val isFake = tree.isFake
            // default: true
            val shouldHandleCategoryClickByDefault = customBehaviorHandler?.shouldHandleCategoryClickByDefault() ?: true
            if (clearTree || !isFake) {
                if (shouldHandleCategoryClickByDefault) {
                    if (!clearTree) {
                        // The clicked node's path is seeded from the current selection and the
                        // node is appended to it, before the node replaces that selection.
                        tree.setOriginalCategoryPath(conditionData.category)
                        tree.addCategoryPath(tree)
                        conditionData.category = tree
                    } else {
                        conditionData.category = null
                    }
                    fetchData()
                } else {
                    customBehaviorHandler?.onCategoryClicked(tree)
                }
            }
        }
    }

    /**
     * Sends exactly one request at a time: the previous one is cancelled before the new id is
     * stored.
     */
    private fun fetchData() {
        // KEY: 建立網路請求
        currentTaskId?.let { taskId ->
            MonocleApiClient.cancelRequest(taskId)
        }
        // loading
        loadingView.visibility = View.VISIBLE
        // create search condition
        conditionData.setLimit(1)
        // Limit 1 at offset 0 asks for one product; updateUi only reads catTree, categories and
        // total from the result.
        conditionData.setOffset(0)
        // trackingParams is set only by the internal factory, so the public newInstance path
        // leaves spaceId unchanged.
        if (this::trackingParams.isInitialized) {
            conditionData.spaceId = trackingParams.spaceId.toString()
        }

        currentTaskId = MonocleApiClient.getProductList(
            property = property,
            conditionData = conditionData,
            listener = WeakResponseListener.from(onCategoriesLoaded)
        )
    }

    /**
     * A null result leaves the adapter untouched and shows a count of 0.
     */
    @SuppressLint("UseSparseArrays")
    private fun updateUi(searchResult: MNCSearchResult?) {
        val category = conditionData.category

        var total = 0L

        if (searchResult != null) {
            val catTree = searchResult.catTree

            var categories = searchResult.categories
            total = searchResult.total.toLong()

            // For seller searches, the custom categories of the current selection replace the
            // default list when present; a null lookup keeps searchResult.categories.
            if (conditionData.hasSeller) {
                searchResult.getCustomCategories(category)?.let { customCategories ->
                    categories = customCategories
                }
            }

            // KEY: 對 adapter 下達指令
            adapter.setData(
                catTree = catTree,
                conditionData = conditionData,
                subCategories = categories,
                currentProductCount = total
            )
            // Runs after setData, using the same catTree the adapter just received.
            category?.buildCategoryPath(catTree)
        }

        // The count is blank for a fake selection outside seller mode; otherwise a total of 42 is
        // formatted into ymnc_filter_result_count as "42".
        productCountTextView.text = if (!conditionData.hasSeller && category != null && category.isFake) {
            ""
        } else {
            string(
                R.string.ymnc_filter_result_count,
                // 總共有多少產品
                total.toString()
            )
        }

        loadingView.visibility = View.GONE

        emptyView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //確認 condition data 是否可用
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
        // Arguments are required; both newInstance factories always set them.
        val args = arguments ?: throw IllegalStateException("missing arguments")

        conditionData = args.getParcelable(ARG_SEARCH_CONDITION_DATA)
            ?: throw IllegalStateException("missing search condition data")
        searchResult = args.getParcelable(ARG_SEARCH_RESULT)
        // If the key is absent, trackingParams stays uninitialized, which is why fetchData checks
        // isInitialized.
        args.getParcelable<MNCTrackingParams>(ARG_TRACKING_PARAM)?.let { trackingParams = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.ymnc_fragment_category_layer, container, false)

    /**
     * Cancels the pending request before the view goes away and detaches the retained adapter from
     * the dying RecyclerView.
     */
    override fun onDestroyView() {
        currentTaskId?.let {
            MonocleApiClient.cancelRequest(it)
            currentTaskId = null
        }
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        property = MonocleEnvironment.config.appProperty
        // KEY: 產生 building block
        theme = MNCThemeBuilder().build(requireActivity(), property)

        // Inflated unattached and added to layerContainer below, once the list is set up.
        loadingView = theme.loadingLayoutResId.inflate(layerContainer, false)
        loadingView.apply {
            visibility = View.GONE
            isClickable = true
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // Index childCount puts the overlay last, so the FrameLayout draws it over the list.
        layerContainer.addView(loadingView, layerContainer.childCount)

        var title = getString(R.string.ymnc_category_layer_title)
        conditionData.apply {
            // In store or seller searches, the default title is replaced by a booth-specific one.
            if (isInStoreOrSeller) {
                title = MNCAppProperty.getCategoryDialogTitleInBooth(
                    property = MonocleEnvironment.config.appProperty,
                    searchData =  this
                )
            }
        }
        toolbar.apply {
            setContentInsetStartWithNavigation(0)
            setNavigationIcon(R.drawable.ymnc_icon_back)
            this.title = title
            setNavigationOnClickListener {
                dismiss()
            }
        }

        emptyView.visibility = View.GONE

        // confirm
        applyPrimaryButtonStyle(theme, confirmButton)

        productCountTextView.setTextColor(confirmButton.textColors)

        // With no handler set, the confirm button is shown.
        val shouldDisplayConfirmButton = customBehaviorHandler?.shouldDisplayConfirmButton() ?: true

        confirmButtonContainer.visibility = if (shouldDisplayConfirmButton) View.VISIBLE else View.GONE
        confirmButton.setOnClickListener {
            // The dialog dismisses first, then reports conditionData.category, which may be null.
            dismiss()
            onCategoryConfirmListener?.onCategoryConfirmed(conditionData.category)
        }

        // KEY: 建立/渲染 adapter, view
        if (!this::adapter.isInitialized) {
            // KEY: 產生 CategoryLayerAdapter
            adapter = CategoryLayerAdapter(theme = theme)
            // Only clicks on CategoryLayerViewHolder rows reach onCategoryClicked.
            adapter.eventHub {
                // event listener
                setOnClickListener(CategoryLayerViewHolder::class.java, onCategoryClicked)
            }
            // KEY: 已有資料要開始 render
            searchResult?.let {
                // update adapter
                updateUi(it)
            } ?: run {
                // 下達指令，開始填資料
                // 從 network 拉資料
                fetchData()
            }
        }
        // Runs on every view creation, because onDestroyView set the adapter to null.
        recyclerView.adapter = adapter
    }

    /**
     * Plain field, not stored in arguments, so it is lost if the system recreates the fragment;
     * set it before the view is created for the confirm-button choice to apply.
     */
    fun setCustomBehaviorHandler(listener: MNCCustomBehaviorHandler) {
        this.customBehaviorHandler = listener
    }

    fun setOnCategoryConfirmListener(listener: OnCategoryConfirmListener) {
        this.onCategoryConfirmListener = listener
    }

    companion object {
        /**
         * Stores conditionData.clone() rather than the caller's instance, and sends no result or
         * tracking params, so the dialog always fetches on open.
         */
        @JvmStatic
        fun newInstance(conditionData: MNCSearchConditionData) =
            MNCCategoryDialogFragment()
                .also { fragment ->
                    // argument
                    val args = Bundle()
                    args.putParcelable(ARG_SEARCH_CONDITION_DATA, conditionData.clone())
                    // arguments
                    fragment.arguments = args
                }

        /**
         * Supplying a searchResult lets the first render skip the network; tracking params add
         * spaceId to each request.
         */
        internal fun newInstance(
            conditionData: MNCSearchConditionData,
            searchResult: MNCSearchResult?,
            trackingParams: MNCTrackingParams
        ) =
            MNCCategoryDialogFragment()
                .also { fragment ->
                    // argument
                    val args = Bundle()
                    args.putParcelable(ARG_SEARCH_CONDITION_DATA, conditionData.clone())
                    // A null result is left out of the Bundle, which makes onViewCreated fetch
                    // instead.
                    searchResult?.let { data ->
                        args.putParcelable(ARG_SEARCH_RESULT, data)
                    }
                    args.putParcelable(ARG_TRACKING_PARAM, trackingParams)
                    // arguments
                    fragment.arguments = args
                }
    }

}

// Lazily finds a view in the fragment's root view
private inline fun <T : View> Fragment.view(id: Int) = FragmentViewFinder<T>(this) {
    // Throws if a view property is read while the fragment has no view, for example from a late
    // callback.
    val root = view ?: error("fragment root view is null, maybe calling this view after fragment got detached.")
    root.findViewById<T>(id)
}

/**
 * Bundle keys shared by the newInstance factories and onCreate.
 */
private const val ARG_SEARCH_RESULT = "search_result"

private const val ARG_SEARCH_CONDITION_DATA = "condition_data"

private const val ARG_TRACKING_PARAM = "tracking_parameter"
