/*
 * A full-screen popup that edits the filter values of one search attribute at a time on a cloned
 * draft of the shared search conditions, and writes the draft back only when the user confirms. An
 * embedded attribute selector switches attributes, and selectAttribute rebuilds the option grid as
 * color swatches, cluster choices or checkboxes. Toggling a color or checkbox option syncs the
 * whole grid into the draft and starts a one-item load whose filters are merged into both
 * selectors; attribute clicks made during that load are deferred until it succeeds. Confirming
 * copies the draft into the shared conditions and notifies the confirm listener, while back press,
 * a backdrop tap or re-tapping the expanded attribute restores the parent selector's initial
 * filters and dismisses. setData must run before the grid has any content.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.applyPrimaryButtonStyle
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.FilterColorOptionViewHolder
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig
import com.yahoo.mobile.client.android.monocle.filters.FilterDialogInitializer
import com.yahoo.mobile.client.android.monocle.filters.config.ColorConfigs
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilterMerger
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.hasFilter
import com.yahoo.mobile.client.android.monocle.util.BackEventDispatcher
import com.yahoo.mobile.client.android.monocle.util.MNCViewUtils
import com.yahoo.mobile.client.android.monocle.util.inflate

import java.lang.ref.WeakReference

class AttributePicker(context: Context) : MNCPopupWindow(context) {

    private val appProperty: MNCAppProperty = MonocleEnvironment.config.appProperty
    private val theme: MNCTheme = MNCThemeBuilder().build(context, appProperty)

    /**
     * Attribute whose options fill the grid; reloadSrpData does nothing while it is null, and
     * selectAttribute compares against it to decide whether to scroll back to the top.
     */
    private var currentAttrName: String? = null
    /**
     * Attribute clicked while a load was in flight; the next successful load selects it and clears
     * it.
     */
    private var pendingAttrName: String? = null
    /**
     * Non-null exactly while a load is in flight: both callbacks clear it, and a new reload or
     * dismiss cancels it.
     */
    private var pendingRequest: MNCCancellableRequest? = null

    // Parent view contains this pop up view, we take a weak reference to it to notify user confirmed
    // filters
    private var confirmListenerRef: WeakReference<MNCFilterDialogFragment.OnFilterConfirmListener>? =
        null

    // the parent attribute selector, used to save/restore layout manager state
    // and to update its attribute selection state
    private var srpAttributeSelectorRef: WeakReference<AttributeSelector>? = null

    private var srpDataSource: MNCSrpDataSource? = null

    // this is a reference shared from parent
    private var srpConditionData: MNCSearchConditionData? = null

    // we clone search conditions of parent view as draft, applying any change before user confirms
    private var draftConditionData: MNCSearchConditionData? = null
    /**
     * Returning true consumes the back event, so the popup reverts and closes instead of the host
     * handling the press.
     */
    private val onBackPressedListener = object : BackEventDispatcher.OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            revertAndDismiss()
            return true
        }
    }

    /**
     * The dispatcher gets only this weak reference; the strong onBackPressedListener field keeps
     * the listener reachable for as long as the popup exists.
     */
    private val backPressedListenerRef: WeakReference<BackEventDispatcher.OnBackPressedListener> =
        WeakReference(onBackPressedListener)

    /**
     * Filters passed to setData; revertAndDismiss restores the parent selector to these,
     * discarding any merged filters shown during the session.
     */
    private var initialFilters: List<MNCSndFilter>? = null
    /**
     * Starts equal to initialFilters and is replaced by the merged result after each successful
     * reload; options are built from it.
     */
    private var currentFilters: List<MNCSndFilter>? = null
    private var trackingParams: MNCTrackingParams? = null

    // user click on a attribute button
    private val onAttrButtonClicked = object : AttributeSelector.OnClickAttributeButtonListener {
        // Every branch returns true, so the selector never applies its own handling of the click.
        override fun onAttributeButtonClicked(buttonData: MNCSndFilter): Boolean {
            // user click on current selected attribute
            if (buttonData.isExpanded) {
                // Tapping the already expanded attribute acts like cancel: draft edits are
                // dropped.
                revertAndDismiss()
                return true
            }

            val attrName = buttonData.title
            // while a request is pending, remember the attribute and switch to it once the request ends
            if (pendingRequest != null) {
                // Only the last click during a load is kept; clicking A and then B while loading
                // selects B when the load succeeds.
                loadingView.visibility = View.VISIBLE
                pendingAttrName = attrName
                return true
            }

            selectAttribute(attrName)
            // The parent selector is marked too, so it shows the same expanded attribute after the
            // popup closes.
            srpAttributeSelectorRef?.get()?.setExpand(attrName, true)

            trackingParams?.let { params ->
                draftConditionData?.let { data ->
                    val screenName =
                        if (isCategoryAttribute(attrName)) string(R.string.ymnc_category_layer_title) else attrName
                    TrackEventPattern.AttributeNameClicked
                        .createEvent(params, data)
                        .withScreenName()
                        .withContentName(screenName)
                        .withSearchKeyword()
                        .send()
                }
            }

            return true
        }
    }

    // user click a cluster layer option
    private val onClusterOptionClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // This listener is registered only for ClusterOptionViewHolder in init, which makes
            // the cast hold.
            val viewHolder = event.holder as ClusterOptionViewHolder
            val config = getConfiguration(viewHolder)
            val data = config.data as? AttributeOption ?: return
            val draft = draftConditionData ?: return
            // no change, prevent click again
            if (data.isChecked) {
                return
            }
            optionAdapter.let { adapter ->
                data.isChecked = true
                adapter.notifyItemChanged(viewHolder.adapterPosition)
                draft.filterSet.updateFilter(data.filter)
                // The draft cluster is what confirmFilters copies into the shared conditions and
                // what the confirm button text depends on.
                draft.cluster = data.displayName

                // category layer change, apply filters immediately
                confirmFilters(MNCFilterType.Cluster)
            }
        }
    }

    // user click a general attribute
    private val onCheckBoxOptionClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val viewHolder = event.holder
            val config = getConfiguration(viewHolder)
            val data = config.data as? AttributeOption ?: return
            data.isChecked = !data.isChecked
            // The payload lets the adapter do a partial bind of the check state rather than a full
            // rebind.
            optionAdapter.notifyItemChanged(viewHolder.adapterPosition, UpdateCheckStatePayload())
            if (data.isChecked) {
                trackAttributeValueClicked(data.filter)
            }

            // Each toggle re-syncs the whole grid into the draft and refreshes the available
            // filters.
            reloadSrpData()
        }
    }

    // user click on a color
    private val onColorOptionClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val viewHolder = event.holder
            val config = getConfiguration(viewHolder)
            val data = config.data as? AttributeOption ?: return
            data.isChecked = !data.isChecked
            // Unlike checkboxes, color options are rebound in full (no payload).
            optionAdapter.notifyItemChanged(viewHolder.adapterPosition)
            if (data.isChecked) {
                trackAttributeValueClicked(data.filter)
            }

            reloadSrpData()
        }
    }

    override fun dismiss() {
        // Cancelling keeps a late load result from touching the selectors after the popup is gone.
        pendingRequest?.cancel()
        BackEventDispatcher.unregisterListener(backPressedListenerRef)
        super.dismiss()
    }

    /**
     * Stores the shared references, clones the conditions as the draft, shows attrName, and gives
     * the picker's selector row the parent's scroll state.
     */
    fun setData(
        srpDataSource: MNCSrpDataSource,
        conditionData: MNCSearchConditionData,
        trackingParams: MNCTrackingParams,
        attributeFilters: List<MNCSndFilter>,
        attrName: String,
        attrSelectorRef: WeakReference<AttributeSelector>,
        confirmListenerRef: WeakReference<MNCFilterDialogFragment.OnFilterConfirmListener>
    ) {
        this.srpDataSource = srpDataSource
        this.srpConditionData = conditionData
        // Edits go only to this clone until confirmFilters, so cancelling needs no undo of the
        // shared conditions.
        this.draftConditionData = conditionData.clone()
        this.confirmListenerRef = confirmListenerRef
        this.srpAttributeSelectorRef = attrSelectorRef
        this.initialFilters = attributeFilters
        this.currentFilters = attributeFilters
        this.trackingParams = trackingParams
        // Must follow the assignments above, since selectAttribute returns early while the data
        // source or draft is null.
        selectAttribute(attrName)
        attrSelectorRef.get()?.let {
            pickerAttributeSelector.copyLayoutManagerStateFrom(it)
        }
    }

    override fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        // The caller's listener is wrapped so the parent selector first takes back the picker's
        // scroll state, then the caller is notified.
        super.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {

                srpAttributeSelectorRef?.get()?.copyLayoutManagerStateFrom(pickerAttributeSelector)

                listener?.onDismiss()
            }
        })
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        // Registered only once shown; dismiss unregisters it, so show and dismiss calls must pair
        // up.
        BackEventDispatcher.registerListener(backPressedListenerRef)
    }

    /**
     * The lazy views below depend on contentView, which init assigns before it first touches
     * recyclerView and confirmButton.
     */
    private val confirmButton: Button by lazy {
        contentView!!.findViewById<Button>(R.id.ymnc_filter_confirm_button)
    }

    private val confirmButtonGroup: Group by lazy {
        contentView!!.findViewById<Group>(R.id.ymnc_filter_confirm_button_group)
    }
    private val pickerAttributeSelector: AttributeExtendableSelector by lazy {
        contentView!!.findViewById<AttributeExtendableSelector>(R.id.ymnc_attribute_selector)
    }

    /**
     * Starts with two spans; selectAttribute resets the span count for each attribute's option
     * type.
     */
    private val gridLayoutManager: GridLayoutManager = GridLayoutManager(context, 2)
    /**
     * Mutable copy shared with the adapter; createAttributeOptions drops color filters that have
     * no entry here.
     */
    private val colorConfigs: MutableMap<String, FilterColorConfig> = ColorConfigs.createColorConfigs().toMutableMap()
    private val optionAdapter: AttributeOptionAdapter = AttributeOptionAdapter(theme, colorConfigs)
    private val recyclerView: RecyclerView by lazy {
        contentView!!.findViewById<RecyclerView>(R.id.ymnc_filters_container)
    }

    private val loadingView: MNCLoadingView by lazy {
        contentView!!.findViewById<MNCLoadingView>(R.id.ymnc_attribute_picker_loading_view)
    }

    /**
     * Inflates the full-screen, transparent layout and routes each option view holder class to its
     * own click handler.
     */
    init {
        val pickerView = R.layout.ymnc_attribute_picker.inflate(context = context)
        // In PopupWindow an animation style of 0 means the popup appears and disappears without
        // animation.
        animationStyle = 0
        this.contentView = pickerView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        setIsDismissByTouchOutside(true)
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps on the root view, outside children that handle their own clicks, revert edits and
        // close.
        pickerView.setOnClickListener {
            revertAndDismiss()
        }
        recyclerView.also {
            it.layoutManager = gridLayoutManager
            it.adapter = optionAdapter
        }
        optionAdapter.eventHub {
            setOnClickListener(FilterColorOptionViewHolder::class.java, onColorOptionClicked)
            setOnClickListener(ClusterOptionViewHolder::class.java, onClusterOptionClicked)
            setOnClickListener(CheckBoxOptionViewHolder::class.java, onCheckBoxOptionClicked)
        }
        confirmButton.also {
            applyPrimaryButtonStyle(theme, it)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Removing the state list animator drops the elevation change on press on API 21
                // and later.
                it.stateListAnimator = null
            }
        }
    }

    /**
     * Rebuilds the selector row, option grid, layout and confirm button for attrName from the
     * draft and currentFilters; a null name gives an empty grid and an empty expand key.
     */
    private fun selectAttribute(attrName: String?) {
        val dataSource = srpDataSource ?: return
        val draft = draftConditionData ?: return

        // Reloads re-select the same attribute, so this stays false and the scroll position
        // survives; only a real switch scrolls to the top.
        val changeAttribute = attrName != currentAttrName
        currentAttrName = attrName
        val optionViewType = viewTypeFor(attrName)

        pickerAttributeSelector.also {
            it.setData(dataSource, draft, currentFilters ?: emptyList(), false)
            it.setExpand(attrName.orEmpty(), true)
            it.setOnClickAttributeButtonListener(onAttrButtonClicked)
        }
        optionAdapter.also {
            it.clear()
            it.addAll(createAttributeOptions(draft, attrName, optionViewType))
            it.notifyDataSetChanged()
        }
        // Color spans fill the screen width by integer division, e.g. 1080 px / 180 px per option
        // = 6 columns; other types use 2.
        gridLayoutManager.setSpanCount(spanCountFor(optionViewType))
        recyclerView.apply {
            val paddingLeftRight = horizontalPaddingFor(optionViewType)
            setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom)
            // Without ConstraintLayout params only the margin step is skipped; the padding is
            // already applied.
            val layoutParams = layoutParams as? ConstraintLayout.LayoutParams ?: return@apply
            // The top margin equals the selector height, which places the grid below the attribute
            // row.
            layoutParams.topMargin = pixelSize(R.dimen.ymnc_attribute_selector_height)
            setLayoutParams(layoutParams)
        }

        if (changeAttribute) recyclerView.scrollToPosition(0)
        val isCategoryScreen = isCategoryAttribute(attrName)
        confirmButton.apply {
            // show different text according to different screen
            text =
                if (isCategoryScreen) {
                    if (draft.cluster.isNullOrEmpty()) {
                        string(R.string.ymnc_filter_confirm)
                    } else {
                        string(R.string.ymnc_filter_all_cluster)
                    }
                } else {
                    string(R.string.ymnc_filter_confirm)
                }

            setOnClickListener {
                // Resets the draft cluster filter to the default set built from the shared
                // conditions (or empty ones if none), clears draft.cluster, and applies at once.
                if (isCategoryScreen) {
                    val conditionData = srpConditionData ?: MNCSearchConditionData()
                    val templateFilterSet = MNCUiFilterSet.createDefaultFilterSet(conditionData)
                    draft.filterSet.cluster = templateFilterSet.cluster
                    draft.cluster = null

                    confirmFilters(MNCFilterType.Cluster)

                } else {
                    confirmFilters(MNCFilterType.Attribute)
                }
            }
        }
        // On the category screen with no cluster chosen there is nothing to clear, and cluster
        // clicks apply at once, so the button is hidden.
        confirmButtonGroup.visibility =
            if (isCategoryScreen && draft.cluster.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    /**
     * Attributes are told apart by their displayed title, compared with the localized string.
     */
    private fun isCategoryAttribute(attrName: String?) =
        attrName == string(R.string.ymnc_category_layer_title)

    private fun isColorAttribute(attrName: String?) =
        attrName == string(R.string.ymnc_filter_color)

    /**
     * Looks up attrName in currentFilters grouped by attribute, drops the cluster "all" option,
     * and marks each option checked from the conditions' selected attributes or, for clusters, by
     * matching the cluster name; an unknown attribute yields an empty list.
     */
    private fun createAttributeOptions(
        conditionData: MNCSearchConditionData,
        attrName: String?,
        optionType: AttributeOptionViewType
    ): List<AttributeOption> {
        val selectedFilters = conditionData.filterSet.attributes
        val compositeFilters = MNCUiFilter.convertUiFilters(currentFilters)

        return (compositeFilters?.get(attrName) ?: mutableListOf())
            .asSequence()
            .filter { uiFilter -> uiFilter != FilterDialogInitializer.getClusterAllOption() }
            .mapNotNull { uiFilter ->
                when (optionType) {
                    AttributeOptionViewType.Color -> {
                        // A color with no config has nothing to draw, so it is left out of the
                        // grid.
                        if (!colorConfigs.containsKey(uiFilter.name)) {
                            return@mapNotNull null
                        }

                        AttributeOption(
                            viewType = optionType,
                            filter = uiFilter,
                            isChecked = selectedFilters.hasFilter(uiFilter)
                        )
                    }

                    AttributeOptionViewType.CheckBox ->
                        AttributeOption(
                            viewType = optionType,
                            filter = uiFilter,
                            isChecked = selectedFilters.hasFilter(uiFilter)
                        )

                    AttributeOptionViewType.Cluster ->
                        AttributeOption(
                            viewType = optionType,
                            filter = uiFilter,
                            isChecked = conditionData.cluster == uiFilter.name
                        )
                }
            }
            .toList()
    }

    /**
     * Anything that is neither the color title nor the category title gets checkboxes.
     */
    private fun viewTypeFor(attrName: String?): AttributeOptionViewType =
        when {
            isColorAttribute(attrName) -> AttributeOptionViewType.Color
            isCategoryAttribute(attrName) -> AttributeOptionViewType.Cluster
            else -> AttributeOptionViewType.CheckBox
        }

    private fun horizontalPaddingFor(attributeOptionViewType: AttributeOptionViewType) =
        when (attributeOptionViewType) {
            // Only color swatches get 14dp side padding; the other two types use none.
            AttributeOptionViewType.Color -> dpInt(14)
            AttributeOptionViewType.Cluster -> 0
            AttributeOptionViewType.CheckBox -> 0
        }

    private fun spanCountFor(attributeOptionViewType: AttributeOptionViewType) =
        when (attributeOptionViewType) {
            AttributeOptionViewType.Color ->
                MNCViewUtils.screenWidth / pixelSize(R.dimen.ymnc_filter_color_option_width)
            AttributeOptionViewType.Cluster -> 2
            AttributeOptionViewType.CheckBox -> 2
        }

    /**
     * Needs a data source, a draft and a current attribute, else it does nothing; it writes the
     * grid into the draft and asks for fresh filters.
     */
    private fun reloadSrpData() {
        val srpDataSource = srpDataSource ?: return
        val draftConditionData = draftConditionData ?: return
        val currentAttrName = currentAttrName ?: return
        syncFiltersFromAdapter(optionAdapter, draftConditionData)

        // Only the newest load may update the selectors, so an earlier one is cancelled first.
        pendingRequest?.cancel()

        // Only result.sndFilters is read, so one item is enough; limit and spaceId stay on the
        // draft, since confirmFilters copies only the cluster and filterSet.
        draftConditionData.limit = 1
        draftConditionData.spaceId = trackingParams?.spaceId?.toString()
        pendingRequest = srpDataSource.load(draftConditionData,
            object : IMNCSrpDataLoadedListener {
                override fun onSuccess(result: MNCSearchResult?) {
                    pendingRequest = null
                    loadingView.visibility = View.GONE
                    // A null result still ends the load but leaves the filters, grid and pending
                    // attribute as they were.
                    result ?: return

                    // The merged filters feed both selectors with the draft conditions, so the
                    // parent already shows unconfirmed choices until a revert restores it.
                    val mergeFilters = MNCSndFilterMerger(
                        draftConditionData,
                        currentFilters,
                        result.sndFilters
                    ).merge()
                    srpAttributeSelectorRef?.get()?.let {
                        it.setData(srpDataSource, draftConditionData, mergeFilters, false)
                        it.scrollToLastSelectedAttribute()
                    }
                    pickerAttributeSelector.apply {
                        setData(srpDataSource, draftConditionData, mergeFilters, false)
                        scrollToLastSelectedAttribute()
                    }

                    currentFilters = mergeFilters

                    // Uses the attribute captured when the load began unless another was clicked
                    // meanwhile; reselecting rebuilds the grid from the merged filters.
                    selectAttribute(pendingAttrName ?: currentAttrName)
                    pendingAttrName = null
                }

                // On failure the grid keeps its toggled state, which is already in the draft;
                // currentFilters is not refreshed.
                override fun onFailure(statusCode: Int, errorMessage: String?) {
                    pendingRequest = null
                    loadingView.visibility = View.GONE
                }
            })
    }

    /**
     * Copies the draft's cluster and filterSet into the shared conditions, refreshes the parent
     * selector, notifies the listener and dismisses; if any field is null it returns without
     * dismissing.
     */
    private fun confirmFilters(filterType: MNCFilterType) {
        val srpDataSourceLocal = srpDataSource ?: return
        val srpConditionDataLocal = srpConditionData ?: return
        val draftConditionDataLocal = draftConditionData ?: return
        srpConditionDataLocal.cluster = draftConditionDataLocal.cluster
        // The shared object is the parent's own, so copying into it is what makes the choices take
        // effect outside the popup.
        srpConditionDataLocal.filterSet.copyFrom(draftConditionDataLocal.filterSet)
        srpAttributeSelectorRef?.get()?.let {
            it.setData(srpDataSourceLocal, srpConditionDataLocal, currentFilters ?: emptyList(), false)
            it.scrollToLastSelectedAttribute()
        }
        // The listener gets the shared filterSet, not the draft's.
        confirmListenerRef?.get()?.onFiltersConfirmed(filterType, srpConditionDataLocal.filterSet)
        this.dismiss()

    }

    /**
     * Writes every grid option's checked state into the filter set, so unchecking removes a value
     * as surely as checking adds one.
     */
    private fun syncFiltersFromAdapter(
        adapter: AttributeOptionAdapter,
        conditionData: MNCSearchConditionData
    ) {
        var selected = false
        for (idx in 0 until adapter.itemCount) {
            val option = adapter[idx]
            if (option.isChecked) {
                selected = true
            }
            // Called for each option, checked or not; with three options and one checked, all
            // three are written and selected becomes true.
            conditionData.filterSet.updateFilter(option.filter, option.isChecked)

        }

        // user has a change, we update filters user interaction time
        if (selected) {
            // Only when some option is checked is the current attribute's interaction time
            // updated; matching uses the currentAttrName field.
            conditionData.filterSet.attributes.firstOrNull { it.attribute == currentAttrName }?.updateUiTime =
                System.currentTimeMillis()
        }
    }

    /**
     * The shared conditions were never edited, so reverting only resets the parent selector to the
     * initial filters; the popup is dismissed even if fields are null.
     */
    private fun revertAndDismiss() {
        val srpDataSourceLocal = srpDataSource
        val srpConditionDataLocal = srpConditionData
        val initialFiltersLocal = initialFilters
        if (srpDataSourceLocal != null && srpConditionDataLocal != null && initialFiltersLocal != null) {
            srpAttributeSelectorRef?.get()?.let {
                it.setData(srpDataSourceLocal, srpConditionDataLocal, initialFiltersLocal, false)
                it.scrollToLastSelectedAttribute()
            }
        }
        this.dismiss()

    }

    /**
     * Sends a value-click event only when draft, tracking params and current attribute all exist.
     */
    private fun trackAttributeValueClicked(filter: MNCUiFilter) {
        draftConditionData?.let { data ->
            trackingParams?.let { params ->
                currentAttrName?.let { attrName ->
                    val contentName = "${attrName}_${filter.name}"
                    TrackEventPattern.AttributeValueClicked
                        .createEvent(params, data)
                        .withScreenName()
                        .withContentType("attribute")
                        .withContentName(contentName)
                        .withSearchKeyword()
                        .send()
                }
            }
        }
    }
}
