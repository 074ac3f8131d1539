/*
 * Provides the shared behavior of a collapsible filter section: a tappable header with a title and
 * an arrow, an options area holding a RecyclerView, and a hint line that lists checked option
 * names. Callers pass section and search-condition data to setData, which stores the capped filter
 * list, the filters already checked for that section type and both listeners, then calls the
 * subclass's createFilterViews to build the option views. Subclasses turn filters into adapter
 * items with convertItemDataList and isFilterChecked, and summarize selections with
 * setDefaultHintsText and updateHintText. A header tap toggles the options area behind an arrow
 * animation and reports the new state to the expand listener.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.uimodel.FilterSectionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.hasFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterOptionAdapter

/**
 * A base ViewGroup for filter section.
 */
abstract class FilterSectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_ROW_COLUMNS = 2

        /**
         * A negated attribute in a state spec matches when that state is absent, so unchecked
         * compound buttons get the light grey color and checked ones get linkColor.
         */
        fun createCompoundButtonTintList(context: Context, @ColorInt linkColor: Int): ColorStateList {
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.ymnc_light_grey2),
                linkColor
            )

            return ColorStateList(states, colors)
        }
    }

    /**
     * These three are assigned only in setData, so reading them before setData has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var filterSet: MNCUiFilterSet
    protected lateinit var conditionData: MNCSearchConditionData
    protected lateinit var sectionTitle: String

    internal var adapter: FilterOptionAdapter? = null
    var recycledViewPool: RecyclerView.RecycledViewPool? = null
    var filters: List<MNCUiFilter>? = null
    private var loading: Boolean = false
    private var checkedFilters: List<MNCUiFilter>? = null
    var selectedCount = 0
    protected var onFilterChangedListener: MNCFilterDialogFragment.OnFilterChangedListener? = null
    private var expandListener: OnFilterSectionExpandListener? = null

    /**
     * Each child view is looked up on first access, which is safe because init inflates the
     * section layout before any of them is touched.
     */
    private val filterGroupViewLazy = lazy { findViewById<FrameLayout>(R.id.ymnc_filter_group) }
    private val filterGroupView by filterGroupViewLazy
    private val titleViewLazy = lazy { findViewById<TextView>(R.id.ymnc_filter_group_title) }
    private val titleView by titleViewLazy
    private val expandImageViewLazy = lazy { findViewById<ImageView>(R.id.ymnc_filter_group_expand) }
    private val expandImageView by expandImageViewLazy
    private val expandableViewLazy = lazy { findViewById<ViewGroup>(R.id.ymnc_filter_group_options) }
    protected val expandableView by expandableViewLazy
    private val recycleViewLazy = lazy { findViewById<RecyclerView>(R.id.ymnc_filter_ui_filter_list) }
    protected val recycleView by recycleViewLazy
    private val hintViewLazy = lazy { findViewById<TextView>(R.id.ymnc_filter_group_hints) }
    protected val hintView by hintViewLazy

    /**
     * Property initializers run in declaration order, so property is already set when theme is
     * built from it below.
     */
    protected val property: MNCAppProperty = MonocleEnvironment.config.appProperty
    protected val hintTextList = mutableListOf<String>()
    // Number of columns per row in the filter section.
    var rowColumns = DEFAULT_ROW_COLUMNS
    protected val theme: MNCTheme = MNCThemeBuilder().build(context, property)

    abstract fun createFilterViews()

    init {
        // Inflating attaches the layout's children to this group, which the lazy findViewById
        // lookups depend on.
        LinearLayout.inflate(context, R.layout.ymnc_filter_section, this)
        orientation = VERTICAL
        gravity = Gravity.TOP
        filterGroupView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current visibility is read as the state before the toggle, and the listener
                // receives its inverse as the new state.
                val isExpanded = expandableView.visibility == VISIBLE
                showExpandableView(isExpanded, expandImageView, expandableView)
                expandListener?.onExpand(!isExpanded, titleView.text.toString())
            }
        })
        recycledViewPool?.let {
            recycleView.setRecycledViewPool(it)
        }
    }

    /**
     * Clicks still toggle the section after this, but no callbacks fire until setData registers
     * listeners again.
     */
    open fun destroy() {
        onFilterChangedListener = null
        expandListener = null
    }

    /**
     * Transforms data set to a list that can be used in adapters
     */
    internal open fun convertItemDataList(filters: List<MNCUiFilter>): List<FilterOptionData>? {
        // Empty input yields null. A non-empty list whose filters are all invisible yields an
        // empty list instead.
        if (filters.isEmpty()) {
            return null
        }
        val data = mutableListOf<FilterOptionData>()
        for (filter in filters) {
            if (!filter.isVisible) {
                continue
            }
            val item = FilterOptionData(filter, isFilterChecked(filter))
            data.add(item)
        }
        return data
    }

    fun containsOptionFilter(filter: MNCUiFilter): Boolean {
        return filters?.let {
            it.hasFilter(filter)
        } ?: false
    }

    /**
     * With no checked filters recorded, every filter counts as unchecked.
     */
    protected fun isFilterChecked(filter: MNCUiFilter): Boolean {
        return checkedFilters?.let {
            it.hasFilter(filter)
        } ?: false
    }

    fun setData(
        section: FilterSectionData,
        conditionData: MNCSearchConditionData,
        onFilterSectionExpandListener: OnFilterSectionExpandListener,
        onFilterChangedListener: MNCFilterDialogFragment.OnFilterChangedListener
    ) {
        filterSet = conditionData.filterSet
        // At most 50 filters are kept.
        filters = section.uiFilters.take(MonocleConstants.MAX_FILTER_SIZE)
        // The checked filters for this section are the ones the shared filter set holds under the
        // section's type.
        checkedFilters = conditionData.filterSet.getData(section.type)
        this.onFilterChangedListener = onFilterChangedListener
        expandListener = onFilterSectionExpandListener
        this.conditionData = conditionData
        this.sectionTitle = section.title
        titleView.text = section.title
        hintView.contentDescription = section.title
        // This runs last so the subclass can read the filters, checked filters, listeners and
        // title that were just stored.
        createFilterViews()
    }

    /**
     * Rebuilds the hint list and selectedCount from scratch on each call, so repeated calls do not
     * accumulate names.
     */
    protected fun setDefaultHintsText() {
        hintTextList.clear()
        selectedCount = 0

        val checkedFilters = this.checkedFilters
        val itemData = this.adapter

        // Without checked filters or an adapter, a single space is shown and the count stays zero.
        if (checkedFilters.isNullOrEmpty() || itemData == null) {
            hintView.text = " "
            selectedCount = 0
            return
        }
        // Walks the adapter's items in order. For example, with items A, B and C and checked
        // filters A and C, the list becomes [A, C], selectedCount becomes 2 and the hint reads
        // "A+C".
        for (data in itemData) {
            val filterItem = data.filter
            if (checkedFilters.hasFilter(filterItem)) {
                hintTextList.add(filterItem.name)
                selectedCount += 1
            }
        }

        updateHintText()
    }

    fun setIsExpanded(isExpanded: Boolean) {
        // Sets the end state immediately with no animation; -180 matches the angle the expand
        // animation ends at.
        expandImageView.rotation = if (isExpanded) -180f else 0f
        expandableView.visibility = if (isExpanded) VISIBLE else GONE
    }

    fun setIsLoading(isLoading: Boolean) {
        loading = isLoading
    }

    /**
     * Expands or collapses the view when clicking the arrow.
     */
    protected open fun showExpandableView(
        isExpanded: Boolean,
        expandView: ImageView,
        expandableView: ViewGroup
    ) {
        // While loading, only expanding is blocked; collapsing an open section still goes ahead.
        if (loading && !isExpanded) {
            return  // ignore the clicking when loading.
        }
        if (isExpanded) {
            // ifExpanded, hide the view.
            expandView.animate().rotation(0f).start()
        } else {
            expandView.animate().rotation(-180f).start()
        }

        // The visibility change waits for the transition duration, so the arrow finishes rotating
        // before the options appear or disappear.
        this.expandableView.postDelayed({
            if (isExpanded) {
                expandableView.visibility = GONE
            } else {
                expandableView.visibility = VISIBLE
            }
        }, MonocleConstants.FILTER_SECTION_EXTEND_TRANSITION_DURATION.toLong())
    }

    /**
     * Update checking state when the user select or unselect one item.
     */
    open protected fun updateCompoundDrawables(checkBox: AppCompatCheckBox, isSelected: Boolean) {
    }

    /**
     * Receives the section's new expanded state and the header's current title text.
     */
    interface OnFilterSectionExpandListener {
        fun onExpand(isExpand: Boolean, title: String)
    }

    /**
     * Resets the filter views for the given filter set; does nothing by default.
     */
    open fun resetFilterViews(filterSet: MNCUiFilterSet) {
    }

    /**
     * Joins the collected names with "+" in the order they were added, and falls back to a single
     * space when there are none.
     */
    protected fun updateHintText() {
        if (hintTextList.isEmpty()) {
            hintView.text = " "
        } else {
            val nameList = hintTextList.toList()
            val hintText = nameList.joinToString("+")
            hintView.text = hintText
        }
    }
}
