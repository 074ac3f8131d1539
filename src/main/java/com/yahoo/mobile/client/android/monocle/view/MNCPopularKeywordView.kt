/*
 * Vertical panel that shows popular keywords as label chips that wrap in a FlexboxLayout. setData
 * rebuilds the chips from a map whose keys are the label texts and whose values are stored as tags
 * on the chips. Each chip click is passed to onKeywordClicked, and the panel starts hidden and
 * stays hidden while the map is empty.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.util.inflate

class MNCPopularKeywordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onKeywordClicked: View.OnClickListener? = null

    /**
     * Holds the last map applied, which setData uses to skip unchanged updates.
     */
    private val keywords = mutableMapOf<String, Any?>()
    private val keywordContainer: FlexboxLayout

    init {
        inflate(context, R.layout.ymnc_assist_popular_keyword, this)
        keywordContainer = findViewById(R.id.ymnc_popular_keywords_container)
        // Being clickable lets the panel consume touches that fall between chips.
        this.isClickable = true

        this.orientation = LinearLayout.VERTICAL
        this.visibility = View.GONE
    }

    fun setData(keywordMap: Map<String, Any?>) {
        // Only the keys are compared, in order. The same keys with new values are skipped, while
        // the same keys in a different order cause a rebuild.
        if (keywordMap.keys.joinToString() == keywords.keys.joinToString()) {
            // No need to update if it's the same data being set again.
            return
        }

        if (keywordMap.isNotEmpty()) {
            keywordContainer.removeAllViews()
            for (key in keywordMap) {
                addKeywordView(key.key, key.value)
            }
            this.visibility = View.VISIBLE
        } else {
            // An empty map only hides the panel, so the old chips stay in the container until the
            // next non-empty map.
            this.visibility = View.GONE
        }

        keywords.clear()
        keywords.putAll(keywordMap)
    }

    private fun addKeywordView(keyword: String, suggestionData: Any?) {
        val spacing = pixelOffset(R.dimen.ymnc_item_common_margin_s)
        val view = R.layout.ymnc_assist_popular_keyword_label.inflate(
            keywordContainer,
            false,
            context
        )
        val keywordView = view.findViewById<TextView>(R.id.ymnc_assist_popular_keyword_text)
        keywordView.text = keyword

        view.setTag(R.id.ymnc_assist_tag_suggestion_data, suggestionData)
        view.setOnClickListener {
            onKeywordClicked?.onClick(it)
        }

        keywordContainer.addView(view)
        val layoutParams = view.layoutParams as FlexboxLayout.LayoutParams
        // The right and bottom margins space chips apart within a row and between wrapped rows.
        layoutParams.setMargins(0, 0, spacing, spacing)
        view.layoutParams = layoutParams
    }

}
