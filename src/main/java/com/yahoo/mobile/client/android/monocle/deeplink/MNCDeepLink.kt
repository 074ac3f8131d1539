/*
 * Holds a parsed deep link's type, app property and search conditions; as a data class, its
 * equality and copy come from these three values.
 */
package com.yahoo.mobile.client.android.monocle.deeplink

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.network.MNCDefaultSrpDataSource
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

data class MNCDeepLink(
        val type: MNCDeepLinkType,
        val property: MNCAppProperty,
        val conditionData: MNCSearchConditionData
) {

    @Deprecated("Just use property directly", ReplaceWith("property"))
    fun requireProperty() =
            property

    @Deprecated("Just use conditionData directly", ReplaceWith("conditionData"))
    fun requireConditionData() =
            conditionData

    /**
     * Each call builds a new data source from property alone; type and conditionData are not
     * passed to it.
     */
    fun createDataSource() =
            MNCDefaultSrpDataSource(property)
}
