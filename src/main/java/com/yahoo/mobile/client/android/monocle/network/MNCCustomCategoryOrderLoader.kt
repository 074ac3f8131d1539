package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Supplies the order in which an app wants a search's categories listed, as category ids.
 */
fun interface MNCCustomCategoryOrderLoader {
    fun loadCustomCategoryOrder(conditionData: MNCSearchConditionData, onLoaded: (List<String>) -> Unit)
}
