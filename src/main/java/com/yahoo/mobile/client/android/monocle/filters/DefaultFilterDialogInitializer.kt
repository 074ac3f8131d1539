package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

open class DefaultFilterDialogInitializer : FilterDialogInitializer() {

    /**
     * Null means no type, cluster or seller rating is preselected.
     */
    override fun getDefaultType(): MNCUiFilter? {
        return null
    }

    override fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter {
        return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant) {
            name = string(R.string.ymnc_filter_sort_relevant)
        }
    }

    override fun getDefaultCluster(): MNCUiFilter? {
        return null
    }

    /**
     * Default price range is 0 to 100000. Subclasses may narrow it by overriding either bound.
     */
    override fun getDefaultMinPrice(): Int {
        return 0
    }

    override fun getDefaultMaxPrice(): Int {
        return 100000
    }

    override fun getDefaultSellerRating(): MNCUiFilter? {
        return null
    }

}
