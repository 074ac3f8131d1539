/*
 * Holds one text-suggestion row. It inflates the layout once, wires click, long-click and
 * arrow-button handlers to a replaceable listener, and refreshes text, divider, arrow and icon on
 * every bind as the adapter reuses the row. bind classifies the item as history, first-layer
 * assist or seller and picks the icon from that. buildSpannableText joins the primary and
 * secondary text and styles the parts by type and by the typed keyword. Every visibility and the
 * icon's content description are reset on each bind, so state from an earlier item does not carry
 * over.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.model.shouldShowBadge
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.util.StringUtils
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

internal class SuggestionItemViewHolder(
    parent: ViewGroup,
    private val property: MNCAppProperty,
    private val theme: MNCTheme
) {
    val itemView: View = LayoutInflater.from(parent.context)
        .inflate(R.layout.ymnc_listitem_suggestion, parent, false)
    private val symbolImage: MNCUriImageView = itemView.findViewById(R.id.ymnc_assist_symbol)
    private val badgeImage: ImageView = itemView.findViewById(R.id.ymnc_assist_symbol_badge)
    val textView: TextView = itemView.findViewById(R.id.ymnc_assist_text)
    private val arrowButton: ImageButton = itemView.findViewById(R.id.ymnc_assist_search_arrow)
    private val divider: View = itemView.findViewById(R.id.ymnc_assist_divider)

    private var listener: OnSuggestionItemClickListener? = null

    init {
        // Returning true consumes the long press, so no regular click follows it.
        itemView.setOnLongClickListener { view ->
            listener?.onSuggestionItemLongClick(view)
            true
        }
        itemView.setOnClickListener { view ->
            listener?.onSuggestionItemClick(view)
        }
        // The arrow passes the row's full displayed text, primary and secondary joined, not the
        // primary text alone.
        arrowButton.setOnClickListener { listener?.onArrowClick(textView.text.toString()) }
    }

    fun setListener(listener: OnSuggestionItemClickListener?) {
        this.listener = listener
    }

    fun bind(
        suggestionItem: MNCSuggestionItemData,
        typingKeyword: String,
        showDivider: Boolean
    ) {
        val primaryText = suggestionItem.displayPrimaryText
        val secondaryText = suggestionItem.displaySecondaryText
        val suggestionType = suggestionItem.type
        val isHistory = suggestionType == MNCSuggestionType.History
        // A first-layer item is an Assist suggestion with no secondary text. Both these rows and
        // history rows show the arrow button.
        val isFirstLayer = suggestionType == MNCSuggestionType.Assist &&
                secondaryText.isNullOrEmpty()
        // The history singleton is queried only when isFirstLayer is true, because &&
        // short-circuits. A match gives the row the same clock icon as a true history item.
        val isFirstLayerAndIsInHistory = isFirstLayer &&
                MNCSearchHistorySuggestionDataManager.getInstance()
                    .isContainSearchHistory(primaryText)
        // An item counts as a seller either by its type or by carrying an MNCSeller as its
        // actionData.
        val isSeller = suggestionType == MNCSuggestionType.Merchant ||
                suggestionItem.actionData is MNCSeller

        textView.text = buildSpannableText(suggestionItem, typingKeyword, theme.linkColor)
        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        arrowButton.visibility =
            if (isHistory || isFirstLayer) View.VISIBLE else View.GONE
        arrowButton.contentDescription = textView.text.toString()
        symbolImage.contentDescription = null
        when {
            // History takes priority, so an item that is both history and seller shows the clock
            // icon.
            isHistory || isFirstLayerAndIsInHistory -> {
                symbolImage.setImageResource(R.drawable.ymnc_icon_clock)
                symbolImage.visibility = View.VISIBLE
                badgeImage.visibility = View.INVISIBLE
            }
            isSeller -> {
                val seller = suggestionItem.actionData as MNCSeller
                // A non-empty store logo is loaded from its URI. A null or empty one falls back to
                // the merchant badge drawable.
                seller.storeLogo?.takeIf(String::isNotEmpty)
                    ?.let { symbolImage.loadImage(it) }
                    ?: symbolImage.setImageResource(property.merchantBadgeIcon)
                symbolImage.contentDescription = textView.text.toString()
                symbolImage.visibility = View.VISIBLE
                badgeImage.setImageResource(property.merchantBadgeIcon)
                // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
                badgeImage.visibility = if (seller.shouldShowBadge()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            else -> {
                // INVISIBLE keeps the icon's layout space even though nothing is drawn.
                symbolImage.visibility = View.INVISIBLE
                badgeImage.visibility = View.INVISIBLE
            }
        }
    }

    private fun buildSpannableText(
        suggestionItem: MNCSuggestionItemData,
        typingKeyword: String,
        linkColor: Int
    ): SpannableString {
        val primaryText = suggestionItem.displayPrimaryText
        // The secondary text is HTML-decoded, and null becomes "", so the join and blank checks
        // below always work on a String.
        val secondaryText = suggestionItem.displaySecondaryText?.let { StringUtils.decodeHtmlText(it) }
            ?: ""
        val typingKeywordTrimmed = typingKeyword.trim()
        // Trimming drops the trailing space when the secondary text is empty: "shoes" with ""
        // gives "shoes", not "shoes ".
        val joinedText = "$primaryText $secondaryText".trim()
        val result = SpannableString(joinedText)

        // Only Assist, History and Merchant items get bold styling. Other types get only the
        // link-color span below.
        when (suggestionItem.type) {
            MNCSuggestionType.Assist, MNCSuggestionType.History -> {
                if (!primaryText.isNullOrBlank() &&
                    typingKeyword.isNotBlank() &&
                    secondaryText.isBlank()
                ) {
                    // Bolds the text after the first match of the trimmed keyword, which is the
                    // suggested completion. Example: keyword "run" in "running shoes" gives 0 + 3
                    // = 3, so "ning shoes" is bold. Matching is case-sensitive, and if the keyword
                    // is not found the whole text is bold.
                    val start = when {
                        joinedText.contains(typingKeywordTrimmed) ->
                            joinedText.indexOf(typingKeywordTrimmed) +
                                    typingKeywordTrimmed.length
                        else -> 0
                    }
                    result.setSpan(StyleSpan(Typeface.BOLD), start, joinedText.length, 0)
                }
            }
            MNCSuggestionType.Merchant -> {
                if (!primaryText.isNullOrBlank() &&
                    typingKeyword.isNotBlank() &&
                    secondaryText.isBlank()
                ) {
                    // Merchant items that have only a primary text are bolded in full.
                    result.setSpan(StyleSpan(Typeface.BOLD), 0, joinedText.length, 0)
                }
            }
            else -> {
                // do nothing
            }
        }
        // Colors the secondary part with the theme's link color, starting at the trimmed primary
        // length. Example: "Nike" plus "in Shoes" gives "Nike in Shoes", and the span 4..13 covers
        // " in Shoes", including the joining space.
        if (secondaryText.isNotBlank()) {
            result.setSpan(
                ForegroundColorSpan(linkColor),
                primaryText.trim().length,
                joinedText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return result
    }
}
