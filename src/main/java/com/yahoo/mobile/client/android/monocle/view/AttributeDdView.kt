/*
 * Shows a titled block of attribute suggestion chips in a flexbox-managed RecyclerView, fitted to
 * the view's current width. setData stores the suggestion, display mode and predicted category
 * ids, and configures the layout manager and container for that mode. It then builds the items at
 * once if the view already has a width, or leaves a pending flag for onLayout. updateItems asks
 * the layout helper which attributes fit, measuring with the item button's text paint, then
 * refills the adapter. For clothes predictions it also appends an image search entrance.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCAttributeSuggestion
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.ImageSearchEntrance
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.utils.SuggestedItemLayoutHelper

class AttributeDdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val appProperty: MNCAppProperty = MonocleEnvironment.config.appProperty
    private val theme: MNCTheme = MNCThemeBuilder().build(context, appProperty)
    private val adapter = AttributeDdItemAdapter(theme)
    private val layoutManager = FlexboxLayoutManager(context)
    private val layoutHelper = SuggestedItemLayoutHelper<MNCUiFilter>({ it.name })

    /**
     * Property initializers and init blocks run in declaration order, so this inflate must stay
     * above the findViewById fields below or they would find nothing.
     */
    init {
        inflate(context, R.layout.ymnc_dd_attribute_view, this)
    }

    private val container: ConstraintLayout = findViewById(R.id.ymnc_srp_attribute_dd_container)
    private val title: TextView = findViewById(R.id.ymnc_srp_attribute_dd_title)
    private val attributeList: RecyclerView = findViewById(R.id.ymnc_srp_attribute_dd_attributes)

    private val textPaint: TextPaint = createTextPaint()

    init {
        attributeList.layoutManager = layoutManager
        attributeList.adapter = adapter
    }

    /**
     * Inflates a detached copy of one item so measurements use the same text styling as the real
     * chip buttons.
     */
    private fun createTextPaint(): TextPaint {
        val textButton = inflate(context, R.layout.ymnc_dd_attribute_item, null)
            .findViewById<Button>(R.id.ymnc_srp_attribute_dd_item_text)
        return textButton.paint
    }

    /**
     * All three stay null until setData, and updateItems returns early while any of them is null,
     * including a null suggestion passed to setData.
     */
    private var suggestion: MNCAttributeSuggestion? = null
    private var displayMode: MNCDisplayMode? = null
    private var predictedCategoryIds: List<String>? = null

    private fun updateItems() {
        val displayMode = displayMode ?: return
        val suggestion = suggestion ?: return
        val predictedCategoryIds = predictedCategoryIds ?: return

        val isClothes = predictedCategoryIds.contains("predicted_category_clothes")
        // Only Grid mode changes the helper's line limit: 4 for clothes, 5 otherwise. Other modes
        // keep whatever limit the helper already had.
        if (displayMode == MNCDisplayMode.Grid) {
            layoutHelper.itemMaxLinesInGridMode = if (isClothes) {
                4
            } else {
                5
            }
        }

        // width is 0 before the first layout, which is why setData defers this call until the view
        // has been measured. A null layout leaves the adapter's previous items in place.
        val layout = layoutHelper.layout(
            width,
            displayMode,
            suggestion.attributes,
            textPaint
        ) ?: return

        // Set before the items are added so every bound chip uses the new maximum width.
        adapter.itemMaxWidth = layout.itemMaxWidth
        adapter.clear()
        adapter.addAll(layout.visibleItems)
        if (isClothes) {
            adapter.add(ImageSearchEntrance(displayMode))
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Starting at 0 means the first layout with a real size, such as 0 to 1080 wide, always
     * triggers a rebuild.
     */
    private var lastWidth = 0
    private var lastHeight = 0
    private var pendingLayout = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val currentWidth = right - left
        val currentHeight = bottom - top
        if (currentWidth != lastWidth || currentHeight != lastHeight) {
            pendingLayout = true
        }
        if (pendingLayout) {
            updateItems()
            // The posted pass sees the stored size and a cleared flag, so it does not rebuild
            // again and the two passes cannot loop.
            post { requestLayout() } // lay out again once the items have changed
            pendingLayout = false
            lastWidth = currentWidth
            lastHeight = currentHeight
        }
    }

    fun setData(suggestion: MNCAttributeSuggestion?, displayMode: MNCDisplayMode, predictedCategoryIds: List<String>) {
        // Equal inputs skip all work, so repeated calls with the same data do not reset the layout
        // manager or refill the adapter.
        if (suggestion == this.suggestion && displayMode == this.displayMode && predictedCategoryIds == this.predictedCategoryIds) {
            return
        }
        this.suggestion = suggestion
        this.displayMode = displayMode
        this.predictedCategoryIds = predictedCategoryIds
        layoutHelper.setupLayoutManager(layoutManager, displayMode)
        layoutHelper.setupContainer(container, title.id, displayMode)
        if (width > 0) {
            updateItems()
        } else {
            pendingLayout = true
        }
    }

    val attributeCount: Int get() = adapter.size
    val clickableRecyclerView: RecyclerView get() = attributeList
}
