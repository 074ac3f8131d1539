/*
 * Supplies the filter dialog's starting choices by overriding DefaultFilterDialogInitializer. The
 * default sort depends on whether the search has a keyword, while the default type and maximum
 * price are fixed values.
 */
package com.yahoo.mobile.client.android.monocle.filters

import android.text.TextUtils
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

internal object HkShoppingDialogInitializer : DefaultFilterDialogInitializer() {

    override fun getDefaultSort(searchConditionData: MNCSearchConditionData): MNCUiFilter {
        // TextUtils.isEmpty is true for both null and "", so either gives the
        // ymnc_filter_sort_publish_desc option labelled with the publish_desc2 string; any other
        // keyword, even a single space, gives the relevant sort.
        if(TextUtils.isEmpty(searchConditionData.keyword)) {
            return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_publish_desc){
                name = string(R.string.ymnc_filter_sort_publish_desc2)
            }
        } else {
            return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_relevant){
                name = string(R.string.ymnc_filter_sort_relevant)
            }
        }
    }

    /**
     * Being a getter, this builds a new filter object on every read rather than returning a stored
     * one.
     */
    override val defaultType: MNCUiFilter get() {
        return MNCUiFilter.buildUiFilter(R.id.ymnc_filter_type_hksource_all){
            name = string(R.string.ymnc_filter_all)
        }
    }

    override val defaultMaxPrice: Int get() {
        return 100000 // 100 * 1000
    }

}
