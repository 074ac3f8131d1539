/*
 * Shows a PriceRangeSlider inside expandableView. The slider is created once and bound to this
 * section's filterSet. Each price change updates the hint and count and notifies
 * onFilterChangedListener. When the slider is created, an existing price range is shown as the
 * hint only if its activated flag is set. Expanding or collapsing the section first hides the
 * slider's keyboard and clears its focus. A reset copies the given set, restores the slider's
 * defaults and clears the hint.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.StringUtils
import com.yahoo.mobile.client.android.monocle.view.PriceRangeSlider

class PriceRangeFilterSectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FilterSectionLayout(context, attrs, defStyleAttr) {

    private var priceSlider: PriceRangeSlider? = null

    override fun createFilterViews() {
        // Later calls return early, so only one slider is ever added.
        if (null != priceSlider) {
            return
        }
        val slider = PriceRangeSlider(context).apply {
            setFilterSet(this@PriceRangeFilterSectionLayout.filterSet)
            onPriceChangedListener = object : PriceRangeSlider.OnPriceChangedListener {
                override fun onPriceChanged(filter: MNCUiFilter) {
                    setHintText(filter)
                    onFilterChangedListener?.onFiltersChanged(this@PriceRangeFilterSectionLayout.filterSet, filter, sectionTitle)
                }
            }
        }
        priceSlider = slider
        val priceFilter = filterSet.priceRange
        // A stored price range that lacks the activated flag leaves the hint empty and
        // selectedCount unchanged.
        if ((priceFilter != null) && filterSet.isActivated(R.id.ymnc_filter_activated_price_range)) {
            setHintText(priceFilter)
        }
        expandableView.addView(slider)
    }

    override fun resetFilterViews(filterSet: MNCUiFilterSet) {
        this.filterSet.copyFrom(filterSet)
        priceSlider?.resetDefaultSetting()
        selectedCount = 0
        hintView.text = ""
    }

    override fun showExpandableView(
        isExpanded: Boolean,
        expandView: ImageView,
        expandableView: ViewGroup
    ) {
        // The keyboard is hidden before the base class changes the expanded state.
        hideKeyboardAndLeaveFocus()
        super.showExpandableView(isExpanded, expandView, expandableView)
    }

    fun hideKeyboardAndLeaveFocus() {
        priceSlider?.hideKeyboardAndLeaveFocus()
    }

    /**
     * The count is the number of bounds that differ from the defaults. With defaults 0 and 1000, a
     * range of 200 to 1000 gives count 1 and the text "min ~ start", while 200 to 500 gives count
     * 2. When both bounds are at their defaults, the hint is empty and selectedCount is 0.
     */
    private fun setHintText(filter: MNCUiFilter) {
        val minPrice = filter.minPrice
        val maxPrice = filter.maxPrice
        val minPriceStr = StringUtils.getFilterPrice(minPrice)
        val maxPriceStr = StringUtils.getFilterPrice(maxPrice)

        // The default bounds compared below come from the filter manager's dialog initializer, not
        // from the filter itself.
        val priceConfig = this@PriceRangeFilterSectionLayout.property.filterManager.dialogInitializer

        hintView.text = when {
            maxPrice == priceConfig.defaultMaxPrice && minPrice == priceConfig.defaultMinPrice -> {
                selectedCount = 0
                ""
            }

            maxPrice == priceConfig.defaultMaxPrice && minPrice != priceConfig.defaultMinPrice -> {
                selectedCount = 1
                minPriceStr + " ~ " + StringUtils.getFilterPriceStart(maxPrice)
            }

            // With the defaults 0 and 1000, a range from 0 to 500 gives the "under" text for 500
            // and a count of 1.
            minPrice == priceConfig.defaultMinPrice && maxPrice != priceConfig.defaultMaxPrice -> {
                selectedCount = 1
                StringUtils.getFilterPriceUnder(maxPrice)
            }

            else -> {
                selectedCount = 2
                minPriceStr + " ~ " + maxPriceStr
            }
        }
    }
}
