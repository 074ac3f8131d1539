package com.yahoo.mobile.client.android.monocle.filters

import android.content.Context
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Configuration for all Filter Bars.
 */
abstract class FilterBarConfig {

    abstract fun getLeftSortIds(conditionData: MNCSearchConditionData): Array<Int>

    abstract fun getLeftSortStrings(conditionData: MNCSearchConditionData, context: Context): Array<String>

    /**
     * Right sorts, unlike left sorts, don't depend on condition data.
     */
    abstract val rightSortIds: Array<Int>

    /**
     * The labels of the right sorts.
     */
    abstract fun getRightSortStrings(context: Context): Array<String>

    /** Whether category selection sort bar should be visible */
    abstract fun shouldShowCategorySelector(conditionData: MNCSearchConditionData): Boolean

    /** Merchant sorts */
    abstract val merchantSortIds: Array<Int>

    abstract fun getMerchantSortStrings(context: Context): Array<String>

    abstract val defaultMerchantSortId: Int

    /** Price filter sorts */
    abstract val priceSortIds: Array<Int>

    abstract fun getPriceSortStrings(context: Context): Array<String>

}
