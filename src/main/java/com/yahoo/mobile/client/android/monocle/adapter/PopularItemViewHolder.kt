/*
 * Builds an MNCPopularKeywordView from the parent's context and forwards its keyword clicks to
 * whatever listener is set. bindData passes a suggestion item's actionData to the view as a map.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.View
import android.view.ViewGroup

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.view.MNCPopularKeywordView

import java.util.LinkedHashMap

internal class PopularItemViewHolder(parent: ViewGroup) {

    var listener: OnSuggestionItemClickListener? = null

    val keywordView =
        MNCPopularKeywordView(parent.context).apply {
            // The listener is read at click time, so it can be set after construction; while null,
            // clicks are ignored.
            onKeywordClicked = View.OnClickListener { v ->
                listener?.onSuggestionItemClick(v)
            }
        }

    fun bindData(item: MNCSuggestionItemData) {
        // actionData must be a LinkedHashMap<String, Any>; any other type makes this cast throw.
        keywordView.setData(item.actionData as LinkedHashMap<String, Any>)
    }
}
