/*
 * Shows a category selector bar as a list row and keeps its state when the row is recycled. At
 * construction a state callback on the holder's configuration forwards save and restore to the
 * bar. bindTo applies the UI spec's style first, then feeds the bar a current category and
 * optional suggestions, depending on whether the search is scoped to a store or seller. Swipe and
 * button listeners are passed straight through to the bar, and a null listener is forwarded as is.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.configuration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderStateCallback
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.CategorySelectBar
import com.yahoo.mobile.client.android.monocle.view.listener.OnCategorySelectorSwipeListener

class CategorySelectorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        parent.inflateItemView(R.layout.ymnc_listitem_category_selector)) {

    private val categorySelectBar: CategorySelectBar by lazy {
        itemView.findViewById<CategorySelectBar>(R.id.ymnc_srp_category_select_bar)
    }

    init {
        // The bar is resolved lazily, so the first save or restore call also triggers its lookup.
        configuration.setStateCallback(object : ViewHolderStateCallback {
            override fun onSaveStates(states: Bundle) {
                categorySelectBar.saveState(states)
            }

            override fun onRestoreStates(states: Bundle) {
                categorySelectBar.restoreState(states)
            }
        })
    }

    fun bindTo(
            conditionData: MNCSearchConditionData,
            searchResult: MNCSearchResult
    ) {
        categorySelectBar.setCategoryStyle(conditionData.uiSpec)
        // Store or seller scope never shows suggested categories; only the current category is
        // chosen here.
        if (conditionData.isInStoreOrSeller) {
            when {
                // A null or empty customCategory falls back to the plain result category.
                // Otherwise the custom one is looked up by the condition's category.
                searchResult.customCategory.isNullOrEmpty() -> {
                    categorySelectBar.setData(
                            suggestedCategories = null,
                            currentCategory = searchResult.category
                    )
                }
                else -> {
                    categorySelectBar.setData(
                            suggestedCategories = null,
                            currentCategory = searchResult.getCustomCategory(conditionData.category)
                    )
                }
            }
        } else {
            // Outside a store or seller, both the result's suggestions and its current category
            // are shown.
            categorySelectBar.setData(
                    suggestedCategories = searchResult.categorySuggestion,
                    currentCategory = searchResult.category
            )
        }
    }

    fun setOnCategoryBarSwipeListener(listener: OnCategorySelectorSwipeListener?) {
        categorySelectBar.setOnCategoryBarSwipeListener(listener)
    }

    fun setOnCategoryButtonClickListener(listener: CategorySelectBar.OnCategoryButtonClickListener?) {
        categorySelectBar.setOnCategoryButtonClickListener(listener)
    }
}
