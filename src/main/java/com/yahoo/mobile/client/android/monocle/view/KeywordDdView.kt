/*
 * Shows suggested keywords as flexbox chips, optionally followed by an image-search entrance,
 * sized to the view's own width. setData stores the suggestion, display mode and predicted
 * categories and configures the layout manager and container. updateKeywords then asks
 * SuggestedItemLayoutHelper which keywords fit, measured with the chip's text paint, and refills
 * the adapter. When the width is still unknown the refresh is deferred to onLayout, which also
 * reruns it whenever the laid-out size changes.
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
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCKeywordSuggestion
import com.yahoo.mobile.client.android.monocle.uimodel.ImageSearchEntrance
import com.yahoo.mobile.client.android.monocle.view.utils.SuggestedItemLayoutHelper

/**
 * Keyword DD view.
 * To set it up, simply call [setData].
 */
internal class KeywordDdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must stay above the property initializers. They run in declaration order, and the
     * findViewById calls below need the inflated children to exist.
     */
    init {
        inflate(context, R.layout.ymnc_dd_keyword_view, this)
    }

    private val appProperty = MonocleEnvironment.config.appProperty
    private val theme = MNCThemeBuilder().build(context, appProperty)

    private val adapter: KeywordDdItemAdapter = KeywordDdItemAdapter(theme)
    private val layoutManager = FlexboxLayoutManager(context)
    private val layoutHelper = SuggestedItemLayoutHelper(getItemText = { it: String -> it })
    private val container = findViewById<ConstraintLayout>(R.id.ymnc_srp_keyword_dd_container)
    private val titleView = findViewById<TextView>(R.id.ymnc_srp_keyword_dd_title)
    private val keywordsView = findViewById<RecyclerView>(R.id.ymnc_srp_keyword_dd_keywords).apply {
        layoutManager = this@KeywordDdView.layoutManager
        adapter = this@KeywordDdView.adapter
    }

    private var suggestion: MNCKeywordSuggestion? = null
    private var displayMode: MNCDisplayMode? = null
    private var predictedCategoryIds: List<String>? = null

    private var needsLayout = false
    private var lastWidth = 0
    private var lastHeight = 0

    /**
     * Paint taken from a throwaway inflation of the chip layout, so the text widths the helper
     * measures match the real button's font and size.
     */
    private val textPaint = createTextPaint()

    private fun createTextPaint(): TextPaint {
        val itemView = FrameLayout.inflate(context, R.layout.ymnc_dd_keyword_item, null)
        val button = itemView.findViewById<Button>(R.id.ymnc_srp_keyword_dd_item_text)
        return button.paint
    }

    private fun updateKeywords() {
        // Nothing happens until all three inputs are set; a null suggestion from setData leaves
        // the current chips in place.
        val currentDisplayMode = displayMode ?: return
        val currentSuggestion = suggestion ?: return
        val currentPredictedCategoryIds = predictedCategoryIds ?: return
        val placeImageSearchEntranceInList =
            currentPredictedCategoryIds.contains("predicted_category_clothes")

        if (currentDisplayMode == MNCDisplayMode.Grid) {
            // When an entrance will be appended for the clothes category, keywords are limited to
            // 4 lines instead of 5.
            layoutHelper.itemMaxLinesInGridMode = if (placeImageSearchEntranceInList) {
                4
            } else {
                5
            }
        }

        val layoutResult = layoutHelper.layout(
            cardWidth = width,
            displayMode = currentDisplayMode,
            items = currentSuggestion.keywords,
            itemTextPaint = textPaint
        )
        // A null result leaves the adapter contents and itemMaxWidth untouched.
        if (layoutResult != null) {
            // Set before the refill so holders created for the new items receive this cap.
            adapter.itemMaxWidth = layoutResult.itemMaxWidth
            adapter.clear()
            adapter.addAll(layoutResult.visibleItems)
            if (placeImageSearchEntranceInList) {
                adapter.add(ImageSearchEntrance(currentDisplayMode))
            }
            adapter.notifyDataSetChanged()
        }
    }

    val clickableRecyclerView: RecyclerView get() = keywordsView
    val keywordCount: Int get() = adapter.size

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val currentWidth = right - left
        val currentHeight = bottom - top
        // For example, a first layout at 1080x400 differs from the stored 0x0, so the keywords are
        // recomputed for the new width.
        if (currentWidth != lastWidth || currentHeight != lastHeight) {
            needsLayout = true
        }
        if (needsLayout) {
            updateKeywords()
            // Posted rather than called directly, so the RecyclerView is measured again with the
            // new items after the current layout pass finishes.
            post { requestLayout() }
            needsLayout = false
            lastWidth = currentWidth
            lastHeight = currentHeight
        }
    }

    fun setData(
        suggestion: MNCKeywordSuggestion?,
        displayMode: MNCDisplayMode,
        predictedCategoryIds: List<String>
    ) {
        // Identical inputs skip the helper setup calls and the refresh.
        if (suggestion == this.suggestion &&
            displayMode == this.displayMode &&
            predictedCategoryIds == this.predictedCategoryIds
        ) return

        this.suggestion = suggestion
        this.displayMode = displayMode
        this.predictedCategoryIds = predictedCategoryIds
        layoutHelper.setupLayoutManager(layoutManager, displayMode)
        layoutHelper.setupContainer(container, titleView.id, displayMode)
        // A width of 0 means the view has not been measured yet; the flag makes the next onLayout
        // do the update.
        if (width > 0) {
            updateKeywords()
        } else {
            needsLayout = true
        }
    }
}
