/*
 * Wraps a KeywordDdView in a list row. Construction tells the listing config that the view's
 * clickable recycler view is nested inside this row, bindTo hands the suggestion, display mode and
 * predicted category ids straight to the view, and getKeywordCount reads the count back from that
 * same view.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.config
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCKeywordSuggestion
import com.yahoo.mobile.client.android.monocle.view.KeywordDdView

class KeywordDdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    parent.inflateItemView(R.layout.ymnc_dd_keyword)
) {

    private val keywordsLayout: KeywordDdView by lazy { itemView.findViewById<KeywordDdView>(R.id.ymnc_keyword_dd) }

    init {
        // Reading keywordsLayout here resolves its lazy lookup during construction rather than on
        // first bind.
        config { setNestedRecyclerViews(listOf(keywordsLayout.clickableRecyclerView)) }
    }

    fun bindTo(
        suggestion: MNCKeywordSuggestion?,
        displayMode: MNCDisplayMode,
        predictedCategoryIds: List<String>
    ) =
        keywordsLayout.setData(suggestion, displayMode, predictedCategoryIds)

    fun getKeywordCount() = keywordsLayout.keywordCount
}
