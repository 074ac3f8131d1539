/*
 * A list adapter for a search-suggestion dropdown. setData replaces the held items and typing
 * keyword. getView then picks one of three row kinds per position and reuses the holder stored as
 * a tag on the recycled row. Suggestion rows are bound with the keyword and a divider flag. Clicks
 * from both row holders pass through one forwarder to whichever listener is currently set. The
 * filter does no narrowing: it hands back the current list and only triggers a refresh, so the
 * content comes from setData alone.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import kotlin.math.max

class SearchSuggestionAdapter(
    private val property: MNCAppProperty,
    private val theme: MNCTheme
) : BaseAdapter(), Filterable {
    companion object {
        /**
         * One key stores the row's holder so a recycled row can be reused. The other stores the
         * item bound to a suggestion row, so it can be read from the View passed to click
         * callbacks.
         */
        private val viewHolderTagKey = R.id.ymnc_assist_tag_viewholder
        private val suggestionDataTagKey = R.id.ymnc_assist_tag_suggestion_data
    }

    private var typingKeyword: String? = null

    private var suggestionItemListener: OnSuggestionItemClickListener? = null

    private val suggestionItems = mutableListOf<MNCSuggestionItemData>()

    /**
     * Holders receive this forwarder once, when they are created. Because it reads
     * suggestionItemListener at click time, a later setSuggestionItemListener also reaches rows
     * that already exist.
     */
    private val itemClickForwarder = object : OnSuggestionItemClickListener {
        override fun onArrowClick(suggestionText: String) {
            suggestionItemListener?.onArrowClick(suggestionText)
        }

        override fun onSuggestionItemClick(v: View) {
            suggestionItemListener?.onSuggestionItemClick(v)
        }

        override fun onSuggestionItemLongClick(v: View) {
            suggestionItemListener?.onSuggestionItemLongClick(v)
        }
    }

    /**
     * The last row never gets a divider, and the second-to-last loses it when a popular-keywords
     * row follows. Example: with 3 items where item 2 is a PopularKeyword, position 1 shows no
     * divider and position 0 shows one.
     */
    private fun shouldShowDivider(position: Int): Boolean = when {
        position == suggestionItems.size - 1 -> false
        position == suggestionItems.size - 2 &&
                getItemViewType(position + 1) == ViewHolderType.PopularKeywords.ordinal -> false
        else -> true
    }

    /**
     * The count is at least 1, so an empty list still yields a single row, which getItemViewType
     * reports as Empty.
     */
    override fun getCount(): Int = max(1, suggestionItems.size)

    private val suggestionFilter = object : Filter() {
        // Uses the primary text when it is non-empty, otherwise the secondary text, and "" for
        // null or non-item values.
        override fun convertResultToString(resultValue: Any?): CharSequence = when {
            resultValue is MNCSuggestionItemData && resultValue.displayPrimaryText.isNotEmpty() ->
                resultValue.displayPrimaryText
            else -> resultValue?.let { it as? MNCSuggestionItemData }
                ?.displaySecondaryText ?: ""
        }

        // The constraint is ignored; the result is the live item list itself, not a filtered copy.
        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults().apply {
                values = suggestionItems
                count = suggestionItems.size
            }
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The count is a list size and is never negative, so every filter pass ends in
            // notifyDataSetChanged.
            if (results.count >= 0) {
                notifyDataSetChanged()
            }
        }
    }

    override fun getFilter(): Filter = suggestionFilter

    override fun getItem(position: Int): Any? {
        // Returns null for the lone Empty row shown at position 0 when there are no items.
        return suggestionItems.getOrNull(position)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The enum ordinal is the view type id, so it always falls in 0 until getViewTypeCount.
     * Reordering ViewHolderType changes these ids.
     */
    override fun getItemViewType(position: Int): Int = when {
        suggestionItems.isEmpty() ->
            ViewHolderType.Empty.ordinal
        suggestionItems[position].type == MNCSuggestionType.PopularKeyword ->
            ViewHolderType.PopularKeywords.ordinal
        else ->
            ViewHolderType.SuggestionItem.ordinal
    }

    /**
     * Each branch reuses convertView only when its tagged holder has the expected class. Otherwise
     * it inflates a new holder and tags the new row root with it. The Empty row binds no data.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? = when (
        ViewHolderType.values()[getItemViewType(position)]
    ) {
        ViewHolderType.Empty -> (convertView?.getTag(viewHolderTagKey) as? EmptyViewHolder
            ?: EmptyViewHolder(parent).apply { view.setTag(viewHolderTagKey, this) })
            .view
        ViewHolderType.PopularKeywords -> (convertView?.getTag(viewHolderTagKey)
            as? PopularItemViewHolder ?: PopularItemViewHolder(parent).apply {
            listener = itemClickForwarder
            keywordView.setTag(viewHolderTagKey, this)
        })
            .apply { bindData(suggestionItems[position]) }
            .keywordView
        ViewHolderType.SuggestionItem -> (convertView?.getTag(viewHolderTagKey)
            as? SuggestionItemViewHolder
            ?: SuggestionItemViewHolder(
                parent = parent,
                property = property,
                theme = theme
            )
                .apply {
                    setListener(itemClickForwarder)
                    itemView.setTag(viewHolderTagKey, this)
                })
            .apply {
                val suggestionItem = suggestionItems[position]
                bind(suggestionItem, typingKeyword.orEmpty(), shouldShowDivider(position))
                // Set after bind, so the tag always matches the item currently shown, even on a
                // recycled row.
                itemView.setTag(suggestionDataTagKey, suggestionItem)
            }
            .itemView
    }

    override fun getViewTypeCount(): Int = ViewHolderType.values().size

    /**
     * The parameters shadow the fields, hence the qualified receivers. The list is cleared first,
     * so passing null leaves the adapter empty and it shows the Empty row. The items are copied
     * into the owned list, so later changes to the caller's list do not appear until setData runs
     * again.
     */
    fun setData(typingKeyword: String?, suggestionItems: List<MNCSuggestionItemData>?) {
        this@SearchSuggestionAdapter.typingKeyword = typingKeyword
        this@SearchSuggestionAdapter.suggestionItems.let {
            it.clear()
            suggestionItems?.let(it::addAll)
            notifyDataSetChanged()
        }
    }

    /**
     * Passing null makes the forwarder drop all clicks.
     */
    fun setSuggestionItemListener(listener: OnSuggestionItemClickListener?) {
        suggestionItemListener = listener
    }
}
