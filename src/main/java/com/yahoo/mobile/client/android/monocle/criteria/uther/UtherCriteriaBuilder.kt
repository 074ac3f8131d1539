/*
 * Chooses a builder by search kind. Merchant searches go to MerchantUtherCriteriaBuilder and
 * product searches go to ProductUtherCriteriaBuilder, and each builder gets the same property,
 * condition data and host environment.
 */
package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * The default host environment is read from MonocleEnvironment.config each time an instance is
 * built without an argument, so later config changes do not affect an existing builder.
 */
internal class UtherCriteriaBuilder(private val hostEnv: MNCUtherHostEnv = MonocleEnvironment.config.utherHostEnvironment) {
    fun buildForSearchMerchant(property: MNCAppProperty, conditionData: MNCSearchConditionData): UtherCriteria {
        return MerchantUtherCriteriaBuilder(property, conditionData, hostEnv).build()
    }

    fun buildForSearchProduct(property: MNCAppProperty, conditionData: MNCSearchConditionData): UtherCriteria {
        return ProductUtherCriteriaBuilder(property, conditionData, hostEnv).build()
    }
}
