/*
 * A horizontal RecyclerView that fills its own adapter with category buttons and turns adapter
 * click events and user drags into calls on two optional listeners set by the host. Each
 * CategoryViewHolder applies the style it is given once, at creation, so a later style change does
 * not restyle buttons already built. setData replaces the whole list each time. The host passes
 * its own Bundle to saveState and restoreState to keep the horizontal scroll position when the
 * screen is recreated.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.uimodel.MNCCustomCategoryStyle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchUiSpec
import com.yahoo.mobile.client.android.monocle.view.listener.OnCategorySelectorSwipeListener

/**
 * The search page's row of category buttons: the suggested categories of the result (or, without
 * suggestions, its categories) and, last, a button for all categories. A tap hands the category,
 * or null for the last button, to [OnCategoryButtonClickListener].
 */
class CategorySelectBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnCategoryButtonClickListener {
        fun onCategoryButtonClicked(category: MNCCategory?)
    }

    /**
     * The style is turned into a fixed background and text colour when the holder is created;
     * bindTo later changes only the text.
     */
    class CategoryViewHolder(parent: ViewGroup, style: MNCCustomCategoryStyle) :
        RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_listitem_category_select_bar_item)) {

        private val titleView: TextView = itemView.findViewById(R.id.ymnc_category_select_bar_item_title)

        init {
            // Registers the title as the clickable view, so taps on it reach the click listener
            // that the bar installs on the adapter's event hub.
            eventHub {
                setClickableViews(titleView)
            }
            // Left-to-right gradient between the style's two colours; a missing colour falls back
            // to 0, which as an ARGB int is fully transparent.
            titleView.background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(style.gradientColorStart ?: 0, style.gradientColorEnd ?: 0)
            ).apply {
                cornerRadius = pixelSize(R.dimen.ymnc_category_select_bar_item_corner_radius).toFloat()
                // A border is drawn only when the style has a border colour, and its width
                // defaults to 1 pixel.
                style.borderColor?.let { setStroke(style.borderWidthInPx ?: 1, it) }
            }
            style.textColor?.let { titleView.setTextColor(it) }
        }

        fun bindTo(category: MNCCategory) {
            // The MNCCategory.none sentinel that setData appends is shown with the localised
            // all-categories label instead of a title.
            titleView.text = if (category == MNCCategory.none) {
                string(R.string.ymnc_category_select_bar_all)
            } else {
                category.title
            }
        }
    }

    private val categoryAdapter = CategorySelectBarAdapter()
    private var onCategoryButtonClickListener: OnCategoryButtonClickListener? = null
    private var onCategoryBarSwipeListener: OnCategorySelectorSwipeListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = categoryAdapter
        categoryAdapter.eventHub {
            setOnClickListener(CategoryViewHolder::class.java, object : OnViewHolderClickListener {
                override fun onClicked(event: ViewHolderEvent) {
                    // The holder's bound data is read back from the adapter; an item that is not a
                    // category ends the handling without calling the listener.
                    val category = getConfiguration(event.holder).data as? MNCCategory ?: return
                    // The none sentinel is reported as null, so a listener can tell the
                    // all-categories button from a real category.
                    onCategoryButtonClickListener?.onCategoryButtonClicked(category.takeIf { it != MNCCategory.none })
                }
            })
        }
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reported once when a user drag begins, not for programmatic scrolls or the
                // settling after a fling.
                if (newState == SCROLL_STATE_DRAGGING) {
                    onCategoryBarSwipeListener?.onCategorySelectorSwiped(this@CategorySelectBar)
                }
            }
        })
    }

    fun setCategoryStyle(uiSpec: MNCSearchUiSpec) {
        // Without a custom style in the UI spec, the default style built from the context is used.
        categoryAdapter.categoryUiSpec = uiSpec.customCategoryStyle ?: MNCCustomCategoryStyle.createDefaultStyle(context)
    }

    fun setData(suggestedCategories: List<MNCCategory>?, currentCategory: List<MNCCategory>?) {
        categoryAdapter.clear()
        // Non-empty suggestions win; otherwise the current categories are used, and a null list
        // becomes empty, leaving only the all-categories button.
        categoryAdapter.addAll(if (suggestedCategories.isNullOrEmpty()) currentCategory.orEmpty() else suggestedCategories)
        categoryAdapter.add(MNCCategory.none)
        // A full refresh, since every item was cleared and added again.
        categoryAdapter.notifyDataSetChanged()
    }

    fun setOnCategoryButtonClickListener(listener: OnCategoryButtonClickListener?) {
        onCategoryButtonClickListener = listener
    }

    fun setOnCategoryBarSwipeListener(listener: OnCategorySelectorSwipeListener?) {
        onCategoryBarSwipeListener = listener
    }

    fun saveState(states: Bundle) {
        // Stores the layout manager's state, which holds the scroll position, under a key private
        // to this bar; with no layout manager null is stored.
        states.putParcelable(KEY_SCROLL_STATE, layoutManager?.onSaveInstanceState())
    }

    fun restoreState(states: Bundle) {
        // Nothing is restored when the bundle has no state under the key.
        states.getParcelable<Parcelable>(KEY_SCROLL_STATE)?.let { layoutManager?.onRestoreInstanceState(it) }
    }

    private companion object {
        const val KEY_SCROLL_STATE = "category_select_bar_scroll_state"
    }
}
