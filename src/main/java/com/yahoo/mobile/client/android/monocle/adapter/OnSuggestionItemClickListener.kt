/*
 * Callbacks for suggestion item clicks and long clicks, and arrow clicks.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.View

interface OnSuggestionItemClickListener {
    fun onSuggestionItemClick(v: View)
    fun onSuggestionItemLongClick(v: View)
    fun onArrowClick(suggestionText: String)
}
