/*
 * Builds the search criteria for a merchant search. build fills one UtherCriteria with the
 * keyword, sort, paging and space id from the condition data. A nested builder chosen by the app
 * property then adds its own fields, and UtherCriteria's += operator folds them in. Each nested
 * builder starts from a fresh criteria of its own, and only the Sas builder reads the host
 * environment. Any property other than Store, Auction or Sas makes build throw
 * IllegalStateException.
 */
package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal class MerchantUtherCriteriaBuilder(
        private val property: MNCAppProperty,
        private val conditionData: MNCSearchConditionData,
        private val hostEnv: MNCUtherHostEnv) {

    /**
     * build mutates this instance in place, so calling build again reapplies every step to the
     * same object.
     */
    private val criteria = UtherCriteria()

    fun build(): UtherCriteria {

        criteria.apply {
            applyKeyword(conditionData)
            applySort(conditionData)
            applyPaging(conditionData)
            applySpaceId(conditionData)
        }

        // The property-specific fields are merged after the shared ones.
        when (property) {
            MNCAppProperty.Store -> criteria += StoreCriteriaBuilder().build()
            MNCAppProperty.Auction -> criteria += AuctionCriteriaBuilder().build()
            MNCAppProperty.Sas -> criteria += SasCriteriaBuilder(hostEnv).build()
            else -> error(("Uther not yet supported ${property.name}, please use old YQL."))
        }

        return criteria
    }

    class StoreCriteriaBuilder {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            searchChain = "store-store"
        }
    }

    class AuctionCriteriaBuilder {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            property = "auction"
            searchTarget = "ecStore"
        }
    }

    class SasCriteriaBuilder(private val hostEnv: MNCUtherHostEnv) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            property = "sas"
            searchTarget = "ecStore"
            // Only Staging hosts ask for test stores; other environments leave testStoreIncluded
            // unset.
            if (hostEnv == MNCUtherHostEnv.Staging) {
                testStoreIncluded = 1
            }
        }
    }
}
