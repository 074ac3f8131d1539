package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener

/**
 * A AppCompatButton that represents a sort item on FilterBar.
 *
 * There are three types of sort items:
 *
 * 1. Single option: just show the option name as the button text.
 *    If the option has been selected as the current sort, display the option name in link color.
 *
 * 2. Two option order toggle: it toggles between two contradictory options (like price high-to-low
 *    and price low-to-high), based on their original orders.
 *
 *    The button displays the name of the first option as static text.
 *
 *    If the left option has been selected as the current sort, show the up arrow in link color.
 *    If the right option has been selected as the current sort, show the down arrow in link color.
 *
 * 3. Multiple option popup (sort by most popular, highest-to-low price, etc.):
 *    display the name of the selected option, or of the first option if none is selected.
 *
 *    Open up a popup menu to display all the options and indicate which one is selected.
 */
class FilterBarSortButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatButton(context, attrs, defStyleAttr) {

    private val darkGreyColor = R.color.ymnc_srp_grey_dark.color()
    private val arrowPadding = R.dimen.ymnc_attribute_selector_arrow_padding.pixelSize()

    private val linkColor: Int

    private val optionIds = mutableListOf<Int>()
    private val optionNames = mutableListOf<String>()
    private var orderToggle = false

    private var filterSet: MNCUiFilterSet? = null

    private var delegateOnClickListener: View.OnClickListener? = null
    private var filterClickListener: OnFilterClickListener? = null
    private var filterConfirmListener: MNCFilterDialogFragment.OnFilterConfirmListener? = null

    // A multi-option SRP sort button displays a PopupWindow to select only one option from a list.
    private var sortPopupWindow: MNCSortPopupWindow? = null
    // Timestamp to filter out sort click that happened within 500 millis after popup window dismisses.
    private var popupWindowDismissTime: Long = 0L

    init {
        val appConfig = MonocleEnvironment.config.appProperty
        // The link color is resolved once at construction from the app config and is not refreshed
        // afterwards.
        linkColor = MNCThemeBuilder().build(context, appConfig).linkColor

        // Override onClickListener to provide two listeners
        super.setOnClickListener(
            object: OnClickListener{
                override fun onClick(view: View) {
                    // Clicks before setFilterSet are ignored completely, including the delegate
                    // listener.
                    filterSet?.let { filterSet ->
                        // handle the click according to the button type, then notify the delegate
                        when {
                            hasSingleOption() -> handleClickOnSingleOption(filterSet)
                            hasOrderToggle() -> handleClickOnOrderToggle(filterSet)
                            hasPopupOptions() -> showSortPopup(filterSet)
                        }
                        // The delegate runs after the sort handler, so it sees the already updated
                        // filterSet.
                        delegateOnClickListener?.onClick(view)
                    }
                }
            }
        )
    }

    /**
     * Initialize all buttons with its sort options, including name and id.
     * Use [setFilterSet] to dynamically update its display name based on
     * the filter set.
     */
    fun setup(optionIds: List<Int>, optionNames: List<String>, orderToggle: Boolean) {
        // The lists are copied into this button's own lists, so later changes to the caller's
        // lists have no effect here.
        this.optionIds.clear()
        this.optionIds.addAll(optionIds)
        this.optionNames.clear()
        this.optionNames.addAll(optionNames)
        this.orderToggle = orderToggle
        updateMinWidth()
    }

    /**
     * With no options none of these checks match. Clicks then only reach the delegate, and the
     * display is left unchanged.
     */
    private fun hasSingleOption() = optionNames.size == 1
    /**
     * With more than two options, only the first two take part in the toggle.
     */
    private fun hasOrderToggle() = orderToggle && optionNames.size >= 2
    // If more than one option, then need popup window to choose one option
    private fun hasPopupOptions() = !orderToggle && optionNames.size >= 2

    /**
     * Refresh list of filters to bind to this Button.
     */
    fun setFilterSet(filterSet: MNCUiFilterSet) {
        this.filterSet = filterSet
        refreshFilterDisplay(filterSet)
    }

    /**
     * Stores the listener instead of replacing the internal one, so external listeners cannot
     * disable sort handling.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        delegateOnClickListener = listener
    }

    fun setOnFilterClickListener(listener: OnFilterClickListener) {
        this.filterClickListener = listener
    }

    fun setOnFilterConfirmListener(listener: MNCFilterDialogFragment.OnFilterConfirmListener) {
        this.filterConfirmListener = listener
    }

    /**
     * Handles a user click on a non-toggle single sort button.
     */
    private fun handleClickOnSingleOption(filterSet: MNCUiFilterSet) {
        // A click on an already selected single option sends no click or confirm notification.
        val currentSelectionIndex = findSelectedIndex(filterSet)
        if (currentSelectionIndex == null) {
            val option = optionIds[0]
            val name = optionNames[0]
            notifyFilterClicked(this, "排序_$name")
            val newUiFilter = MNCUiFilter.buildUiFilter(option) { setName(name) }
            filterSet.updateFilter(newUiFilter)
            notifyFilterConfirmed(filterSet)
        } // else already selected; discard click
    }

    /**
     * Handles a user click on a toggle sort button.
     */
    private fun handleClickOnOrderToggle(filterSet: MNCUiFilterSet) {
        val currentSelectionIndex = findSelectedIndex(filterSet)
        // 0-> 1, 1-> 0, not found -> 0
        if (currentSelectionIndex == 0) {
            notifyFilterClicked(this, "排序_價格高到低")
            val uiFilter = MNCUiFilter.buildUiFilter(optionIds[1]) { setName(optionNames[1]) }
            filterSet.updateFilter(uiFilter, true)
        } else if (currentSelectionIndex == 1){
            notifyFilterClicked(this, "排序_價格低到高")
            val uiFilter = MNCUiFilter.buildUiFilter(optionIds[0]) { setName(optionNames[0]) }
            filterSet.updateFilter(uiFilter, true)
        } else {
            notifyFilterClicked(this, "排序_價格低到高")
            val uiFilter = MNCUiFilter.buildUiFilter(optionIds[0]) { setName(optionNames[0]) }
            filterSet.updateFilter(uiFilter, true)
        }
        notifyFilterConfirmed(filterSet)
    }

    /**
     * Refresh the display of this Button based on the provided [filterSet].
     */
    private fun refreshFilterDisplay(filterSet: MNCUiFilterSet) {
        val selectedIndex = findSelectedIndex(filterSet)
        when {
            hasSingleOption() -> showSingleOptionText(selectedIndex != null)
            hasOrderToggle() -> showToggleArrows(selectedIndex == 0, selectedIndex == 1)
            hasPopupOptions() -> {
                if (selectedIndex == null) {
                    showOptionText(optionNames[0], false)
                } else {
                    showOptionText(optionNames[selectedIndex], true)
                }
            }
        }
    }

    /**
     * Find the option that represents the sort type in the [filterSet].
     */
    private fun findSelectedIndex(filterSet: MNCUiFilterSet): Int? {
        // Sorts are scanned in filterSet order, and the first one whose id is among optionIds
        // wins. The result indexes optionIds and is also used to index optionNames, so setup must
        // pass both lists aligned and of equal length.
        for (filter in filterSet.sorts) {
            val selectedIndex = optionIds.indexOf(filter.id)
            if (selectedIndex >= 0) {
                return selectedIndex
            }
        }
        return null
    }

    /**
     * Use the toggle style for this sort button. Set text and colored arrows according to the
     * toggle state.
     */
    private fun showToggleArrows(pointingUp: Boolean, pointingDown: Boolean) {
        setText(optionNames[0])
        // Text uses the link color when either direction is selected.
        setTextColor(if (pointingUp || pointingDown) linkColor else darkGreyColor)
        val arrowDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.ymnc_filter_bar_price_arrow
        )
        (arrowDrawable as? LayerDrawable)?.let { layerDrawable ->
            val upArrow = layerDrawable.getDrawable(0)
            val downArrow = layerDrawable.getDrawable(1)
            if (pointingUp){
                // mutate() keeps the tint from spreading to other drawables that share this
                // resource's constant state.
                upArrow.mutate().setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP)
            }else{
                upArrow.mutate().setColorFilter(null)
            }
            if (pointingDown){
                downArrow.mutate().setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP)
            }else{
                downArrow.mutate().setColorFilter(null)
            }
        }
        this.setCompoundDrawablePadding(arrowPadding)
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
    }

    /**
     * Set the widget's minimum width to the width it needs to show the longest option name
     * with the arrow drawable.
     * This avoids the currently selected option's name and direction arrow flips
     * and jumps horizontally.
     */
    private fun updateMinWidth() {
        if (!hasPopupOptions()) {
            return // only popup option button needs width adjustment
        }
        // Calculate the max width that Buttons need to fit without truncating names
        showOptionText(getLongestText(), false)
        // UNSPECIFIED specs give the natural, unconstrained width.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        minWidth = this.measuredWidth
    }

    private fun getLongestText(): String {
        var longestText = optionNames[0]
        for (i in 1 until optionNames.size) {
            if (optionNames[i].length > longestText.length) {
                longestText = optionNames[i]
            }
        }
        return longestText
    }

    /**
     * Shows the popup list of sort values.
     */
    private fun showSortPopup(filterSet: MNCUiFilterSet) {
        // A tap on this button while the popup is open first dismisses the popup, then arrives
        // here as a click. Without this 500 ms window it would reopen the popup straight away.
        if (System.currentTimeMillis() - popupWindowDismissTime < 500) {
            return // previous click is for dismissing the sort popup.
        }
        // The popup is created on first use and reused afterwards. Its data and listeners are set
        // again on every show, so they always reflect the current filterSet.
        val popup = sortPopupWindow ?: MNCSortPopupWindow(context).also { sortPopupWindow = it }
        val selectedSort = findSelectedIndex(filterSet)

        // calculate arrow’s pointing horizontal position
        val location = intArrayOf(0, 0)
        getLocationOnScreen(location)
        // Width is estimated as character count times text size in pixels, not measured. For
        // example, 4 characters at 40 px gives 160.
        val longestStringWidth = getLongestText().length * textSize
        // The arrow sits halfway across the padding plus the estimated text. With paddingLeft 20:
        // (20 + 160) / 2 = 90 px.
        val arrowXinPopupWindow = ((paddingLeft + longestStringWidth) / 2).toInt()
        // Converts the offset to a screen x, since location[0] is this button's left edge on
        // screen.
        val arrowXPos = location[0] + arrowXinPopupWindow

        // -1 tells the popup that no option is selected.
        popup.setData(optionIds, optionNames, selectedSort?:-1, arrowXPos)
        popup.setSortClickListener(object : MNCSortPopupWindow.OnSortClickListener{
            override fun onSortClicked(view: View, optionId: Int, optionName: String) {
                notifyFilterClicked(view, "排序_$optionName")
                val newUiFilter = MNCUiFilter.buildUiFilter(optionId) { setName(optionName) }
                filterSet.updateFilter(newUiFilter, true)
                notifyFilterConfirmed(filterSet)
            }
        })
        popup.setOnDismissListener(PopupWindow.OnDismissListener {
            // Records the dismiss time that the guard at the top of this method compares against.
            popupWindowDismissTime = System.currentTimeMillis()
        })

        // Prevents a second show call while the popup is already on screen.
        if (!popup.isShowing){
            popup.showAsDropDown(this, 0, 0)
        }
    }

    /**
     * Use the down pointing arrow icon, tied to the [optionName].
     */
    private fun showOptionText(optionName: String, isSelected: Boolean) {
        setText(optionName)
        setTextColor(if (isSelected) linkColor else darkGreyColor)
        val arrowDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.ymnc_icon_sort_arrow
        )
        arrowDrawable?.let {
            if (isSelected) {
                arrowDrawable.mutate().setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP)
            } else {
                arrowDrawable.mutate().setColorFilter(null)
            }
        }
        this.setCompoundDrawablePadding(arrowPadding)
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
    }

    /**
     * Use the single text only, tied to the option name.
     */
    private fun showSingleOptionText(isSelected: Boolean) {
        setText(optionNames[0])
        setTextColor(if (isSelected) linkColor else darkGreyColor)
        // Clears the arrow and padding that a previous display mode may have left.
        this.setCompoundDrawablePadding(0)
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    private fun notifyFilterClicked(view: View, tag: String) {
        if (filterClickListener != null){
            filterClickListener?.onFilterClicked(view, tag)
        }
        // The accessibility description follows the tag of the most recent click.
        contentDescription = tag
    }

    private fun notifyFilterConfirmed(filterSet: MNCUiFilterSet) {
        filterConfirmListener?.onFiltersConfirmed(filterType = MNCFilterType.Sort, filterSet = filterSet)
    }

    override fun onDetachedFromWindow() {
        // Dismissing also fires the dismiss listener, which updates popupWindowDismissTime.
        sortPopupWindow?.dismiss()
        super.onDetachedFromWindow()
    }
}
