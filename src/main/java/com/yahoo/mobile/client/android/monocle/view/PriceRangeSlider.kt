/*
 * Lets the user pick a minimum and maximum price with a range seek bar and two text fields that
 * stay in sync with a shared price-range filter. setFilterSet must run before any interaction,
 * because it binds the filter set and filter, wires every listener and seeds the bar and fields.
 * Drags rewrite both fields and the filter, and notify onPriceChangedListener once the drag has
 * ended. Typing updates the filter's price on each edit. The done action or focus loss clamps the
 * typed value to the bar, writes it back, updates the filter set and notifies. resetDefaultSetting
 * restores the configured defaults.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.StateSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.InputMethodUtils
import com.yahoo.mobile.client.android.monocle.util.StringUtils

import kotlin.math.max
import kotlin.math.min

class PriceRangeSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Both are lateinit and assigned only in setFilterSet, so any listener that fires before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var filterSet: MNCUiFilterSet
    private lateinit var priceRange: MNCUiFilter

    /**
     * Lazy lookup defers findViewById until first use, which comes after init has inflated the
     * layout that holds these views.
     */
    private val priceSeekBar by lazy { findViewById<RangeSeekBarInt>(R.id.ymnc_filter_pricerange_seekbar) }
    private val minPriceEditText by lazy { findViewById<EditText>(R.id.ymnc_filter_pricerange_min_price) }
    private val maxPriceEditText by lazy { findViewById<EditText>(R.id.ymnc_filter_pricerange_max_price) }

    /**
     * Must be assigned by the host before a drag ends or a price is committed, since
     * notifyPriceChanged reads it unchecked.
     */
    lateinit var onPriceChangedListener: OnPriceChangedListener

    private val theme: MNCTheme

    /**
     * Taken from the filter manager's dialog initializer; they bound the seek bar and decide when
     * a field is shown greyed as "default".
     */
    private val defaultMaxPrice: Int
    private val defaultMinPrice: Int

    init {
        inflate(context, R.layout.ymnc_filter_price_range, this)
        orientation = VERTICAL
        gravity = Gravity.TOP

        val cfg = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(context, cfg)

        val dialogInitializer = cfg.filterManager.dialogInitializer
        defaultMaxPrice = dialogInitializer.defaultMaxPrice
        defaultMinPrice = dialogInitializer.defaultMinPrice
    }

    /**
     * With isNotifyWhileDragging on, this runs repeatedly during a drag. The fields and filter
     * follow each step, but the listener is told only when the drag is no longer in progress. The
     * setText calls fire the text watchers first, so the explicit setMinPrice and setMaxPrice
     * afterwards leave the filter holding the bar's exact values.
     */
    private val rangeSeekBarChangeListener = object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
        override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: Int, maxValue: Int) {
            minPriceEditText.setText(formatMinPrice(minValue))
            maxPriceEditText.setText(formatMaxPrice(maxValue))

            InputMethodUtils.hideIme(minPriceEditText)
            InputMethodUtils.hideIme(maxPriceEditText)

            priceRange.setMinPrice(minValue)
            priceRange.setMaxPrice(maxValue)
            filterSet.updateFilter(priceRange)

            if (!priceSeekBar.isDragging) {
                notifyPriceChanged()
            }
        }
    }

    private fun notifyPriceChanged() {
        onPriceChangedListener.onPriceChanged(priceRange)
    }

    private fun isMaxPriceDefault(): Boolean {
        // Yields false when the filter set has no price range at all.
        return filterSet.priceRange?.let { it.maxPrice == defaultMaxPrice } ?: false
    }

    private fun isMinPriceDefault(): Boolean {
        return filterSet.priceRange?.let { it.minPrice == defaultMinPrice } ?: false
    }

    /**
     * Called when the soft keyboard's done action is triggered
     */
    private val minEditorActionListener = object : TextView.OnEditorActionListener {
        // Clamps the typed minimum between the bar's absolute minimum and its current selected
        // maximum, so min never passes max. For example, with an absolute min of 0, a selected max
        // of 500 and input 800, min(800, 500) = 500 and max(0, 500) = 500.
        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId != EditorInfo.IME_ACTION_DONE) return false

            val rawPrice = textView.text.toString()
            val inputPrice = StringUtils.parseInputPrice(rawPrice)
            val clampMin = priceSeekBar.absoluteMinValue
            val clampMax = priceSeekBar.selectedMaxValue
            val price = max(clampMin, min(inputPrice, clampMax))

            priceRange.setMinPrice(price)
            filterSet.updateFilter(priceRange)

            notifyPriceChanged()

            priceSeekBar.selectedMinValue = price
            // Rewriting the field fires minPriceTextWatcher, which stores the parsed text as the
            // filter's minimum.
            textView.text = formatMinPrice(price)

            InputMethodUtils.hideIme(textView)
            return true
        }
    }

    private val maxEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Accepts whatever InputMethodUtils treats as a submit action, unlike the minimum
            // field, which reacts only to IME_ACTION_DONE.
            if (!InputMethodUtils.isSubmitAction(actionId)) return false

            val rawPrice = textView.text.toString()
            val inputPrice = StringUtils.parseInputPrice(rawPrice)
            val clampMin = priceSeekBar.selectedMinValue
            val clampMax = priceSeekBar.absoluteMaxValue
            // Clamped between the selected minimum and the absolute maximum. With a selected min
            // of 200 and input 100, min(100, absMax) = 100, then max(200, 100) = 200, so the
            // maximum snaps up to the minimum.
            val price = max(clampMin, min(inputPrice, clampMax))

            priceRange.setMaxPrice(price)
            filterSet.updateFilter(priceRange)

            notifyPriceChanged()

            priceSeekBar.selectedMaxValue = price
            textView.text = formatMaxPrice(price)

            InputMethodUtils.hideIme(textView)
            return true
        }
    }

    private val minFocusChangeListener = object : OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            // Losing focus commits the text as if done were pressed. Gaining focus clears the
            // field when the minimum is at its default, so the user types from scratch. Otherwise
            // it shows the bare number, without price formatting, with the cursor at the end.
            if (view !is EditText) return

            if (!hasFocus) {
                minEditorActionListener.onEditorAction(view, EditorInfo.IME_ACTION_DONE, null)
            } else if (isMinPriceDefault()) view.setText("")
            else view.run {
                val price = priceRange.minPrice
                val priceStr = price.toString()
                setText(priceStr)
                setSelection(priceStr.length)
            }
        }
    }

    private val maxFocusChangeListener = object : OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (view !is EditText) return

            if (!hasFocus) {
                // Passes IME_ACTION_DONE, so the commit happens only if
                // InputMethodUtils.isSubmitAction accepts that action.
                maxEditorActionListener.onEditorAction(view, EditorInfo.IME_ACTION_DONE, null)
            } else if (isMaxPriceDefault()) view.setText("")
            else view.run {
                val price = priceRange.maxPrice
                val priceStr = price.toString()
                setText(priceStr)
                setSelection(priceStr.length)
            }
        }
    }

    /**
     * Stores each edit's parsed value in the filter without calling updateFilter or notifying. It
     * also greys the text while the value equals the default minimum.
     */
    private val minPriceTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val rawPrice = s.toString()
            val inputPrice = StringUtils.parseInputPrice(rawPrice)
            priceRange.setMinPrice(inputPrice)
            val textColor = if (inputPrice == defaultMinPrice) {
                color(R.color.ymnc_srp_grey_light)
            } else {
                color(R.color.ymnc_grey)
            }
            minPriceEditText.setTextColor(textColor)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Mirrors the minimum watcher for the maximum field and the default maximum.
     */
    private val maxPriceTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val rawPrice = s.toString()
            val inputPrice = StringUtils.parseInputPrice(rawPrice)
            priceRange.setMaxPrice(inputPrice)
            val textColor = if (inputPrice == defaultMaxPrice) {
                color(R.color.ymnc_srp_grey_light)
            } else {
                color(R.color.ymnc_grey)
            }
            maxPriceEditText.setTextColor(textColor)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private fun formatMaxPrice(price: Int): String {
        // The default maximum uses getFilterPriceStart, while every other maximum and every
        // minimum goes through getFilterPrice.
        return if (price == defaultMaxPrice) StringUtils.getFilterPriceStart(price) else StringUtils.getFilterPrice(price)
    }


    private fun formatMinPrice(price: Int): String {
        return StringUtils.getFilterPrice(price)
    }

    private fun applyEditTextTints() {
        // A ColorStateList takes the first matching entry, so WILD_CARD must come last; focused
        // fields get the theme's link color and all others dark grey.
        val tintColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.WILD_CARD),
            intArrayOf(theme.linkColor, color(R.color.ymnc_srp_grey_dark))
        )
        ViewCompat.setBackgroundTintList(maxPriceEditText, tintColor)
        ViewCompat.setBackgroundTintList(minPriceEditText, tintColor)
    }

    /*
     * public methods
     ****************************************/

    fun setFilterSet(filterSet: MNCUiFilterSet) {
        this.filterSet = filterSet
        // Reuses the set's existing price range, or builds one spanning the defaults and registers
        // it with the set.
        priceRange = filterSet.priceRange ?: MNCUiFilter.buildUiFilter { priceRange(defaultMinPrice, defaultMaxPrice) }
            .also {filterSet.updateFilter(it, true)}

        // set up price seek bar
        priceSeekBar.apply {
            setRange(defaultMinPrice, defaultMaxPrice)
            isNotifyWhileDragging = true
            setOnRangeSeekBarChangeListener(rangeSeekBarChangeListener)
            setMaxThumbColor(theme.gradientColor1)
            setMinThumbColor(theme.gradientColor2)
        }

        // set up editTexts
        minPriceEditText.apply {
            setOnEditorActionListener(minEditorActionListener)
            setOnFocusChangeListener(minFocusChangeListener)
        }
        maxPriceEditText.apply {
            setOnEditorActionListener(maxEditorActionListener)
            setOnFocusChangeListener(maxFocusChangeListener)
        }

        // Seeds the thumbs from the filter after the bar's range has been set.
        priceSeekBar.apply {
            selectedMinValue = priceRange.minPrice
            selectedMaxValue = priceRange.maxPrice
        }

        minPriceEditText.apply {
            setText(formatMinPrice(priceRange.minPrice))
            // The watcher is attached after the initial setText, so formatting the starting value
            // doesn't push parsed text back into the filter.
            addTextChangedListener(minPriceTextWatcher)
            setTextColor(if (isMinPriceDefault()) {
                color(R.color.ymnc_srp_grey_light)
            } else {
                color(R.color.ymnc_grey)
            })
        }
        maxPriceEditText.apply {
            setText(formatMaxPrice(priceRange.maxPrice))
            addTextChangedListener(maxPriceTextWatcher)
            setTextColor(if (isMaxPriceDefault()) {
                color(R.color.ymnc_srp_grey_light)
            } else {
                color(R.color.ymnc_grey)
            })
        }

        applyEditTextTints()
    }


    /**
     * Only hides the keyboard of whichever field is focused. Focus is not moved here, so the focus
     * listeners' commit doesn't run.
     */
    fun hideKeyboardAndLeaveFocus() {
        if (minPriceEditText.isFocused) {
            InputMethodUtils.hideIme(minPriceEditText)
        } else if (maxPriceEditText.isFocused) {
            InputMethodUtils.hideIme(maxPriceEditText)
        }
    }

    /**
     * Resets the bar, fields and filter prices to the defaults, but neither calls updateFilter nor
     * notifies the listener. The field setText calls run the watchers before the explicit price
     * assignments.
     */
    fun resetDefaultSetting() {
        priceSeekBar.apply {
            selectedMaxValue = defaultMaxPrice
            selectedMinValue = defaultMinPrice
        }
        minPriceEditText.setText(formatMinPrice(defaultMinPrice))
        maxPriceEditText.setText(formatMaxPrice(defaultMaxPrice))

        priceRange.setMaxPrice(defaultMaxPrice)
        priceRange.setMinPrice(defaultMinPrice)
    }

    /**
     * Receives the price-range filter after a drag ends or a typed price is committed.
     */
    interface OnPriceChangedListener {
        fun onPriceChanged(filter: MNCUiFilter)
    }

}
