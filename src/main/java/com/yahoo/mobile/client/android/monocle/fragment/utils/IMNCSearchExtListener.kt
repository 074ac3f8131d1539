package com.yahoo.mobile.client.android.monocle.fragment.utils

import android.view.View

import androidx.annotation.StringDef

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

interface IMNCSearchExtListener {

    /**
     * With SOURCE retention and StringDef, lint checks reason values only at build time; at
     * runtime reason is a plain String and any value gets through. A new reason constant must also
     * be added to this list, or lint flags its use.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(value = [RELOAD_BACK, RELOAD_FIRST_DISPLAY, RELOAD_PULL_TO_REFRESH, RELOAD_APP_UPDATE_CONDITION, RELOAD_DISPLAY_MODE_CHANGED, RELOAD_FILTER_CHANGED, RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE, RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE_CATEGORY, RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE_FILTERS, RELOAD_EMPTY_ACTION_NO_CONTENT_SIMILAR_PRODUCTS, RELOAD_EMPTY_ACTION_NO_CONTENT_GENERAL, RELOAD_EMPTY_ACTION_NO_NETWORK])
    annotation class MNCReloadReason

    /**
     * Callback when list data need to be reloaded
     * @param conditionData updated SearchConditionData
     */
    fun onDataReload(conditionData: MNCSearchConditionData, @MNCReloadReason reason: String)

    /**
     * Callback when an item is displayed
     * @param view view to be displayed
     * @param itemData view data to be displayed
     * @param position position of item in list
     */
    fun onItemDisplay(view: View, itemData: Any, position: Int)

    /**
     * Callback when an item is clicked
     * @param view view to be clicked
     * @param itemData view data to be clicked
     * @param position position of item in list
     */
    fun onItemClicked(view: View, itemData: Any, position: Int)

    /**
     * Listeners receive these literal strings as the reason, so renaming a value changes what
     * existing listeners compare against.
     */
    companion object {
        /**
         * Triggers when user taps back button
         */
        const val RELOAD_BACK = "back"

        /**
         * Triggers when user first time see SDK list page.
         */
        const val RELOAD_FIRST_DISPLAY = "first_display"

        /**
         * Triggers when user pulls to refresh the search result
         */
        const val RELOAD_PULL_TO_REFRESH = "pull_to_refresh"

        /**
         * Triggers when app updates the search condition
         */
        const val RELOAD_APP_UPDATE_CONDITION = "app_update_condition"

        /**
         * Triggers when user changes display mode
         */
        const val RELOAD_DISPLAY_MODE_CHANGED = "display_mode_changed"

        /**
         * Triggers when user changes search filter
         */
        const val RELOAD_FILTER_CHANGED = "filter_changed"

        /**
         * Triggers when view clicking in-store button
         */
        const val RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE = "empty_action_no_content_instore"

        /**
         * Triggers when view clicking in-store category button
         */
        const val RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE_CATEGORY = "empty_action_no_content_instore_category"

        /**
         * Triggers when view clicking in-store filters button
         */
        const val RELOAD_EMPTY_ACTION_NO_CONTENT_INSTORE_FILTERS = "empty_action_no_content_instore_filters"

        /**
         * Triggers when view clicking similar products button
         */
        const val RELOAD_EMPTY_ACTION_NO_CONTENT_SIMILAR_PRODUCTS = "empty_action_no_content_similar_products"

        /**
         * Triggers when view clicking no-content general button
         */
        const val RELOAD_EMPTY_ACTION_NO_CONTENT_GENERAL = "empty_action_no_content_general"

        /**
         * Triggers when view clicking the no-network action button
         */
        const val RELOAD_EMPTY_ACTION_NO_NETWORK = "empty_action_no_network"
    }
}
