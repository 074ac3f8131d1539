package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv
import com.yahoo.mobile.client.android.monocle.criteria.Sort
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress

internal class ProductUtherCriteriaBuilder(
        private val property: MNCAppProperty,
        private val conditionData: MNCSearchConditionData,
        private val hostEnv: MNCUtherHostEnv) {

    private val criteria = UtherCriteria()

    fun build(): UtherCriteria {
        criteria.apply {
            applySearchableKeyword(conditionData)
            applyAttributeFilters(conditionData)
            applyCategory(conditionData)
            applyNddGroupId(conditionData)
            applyBarcode(conditionData)
            applyGname(conditionData)
            applyPaging(conditionData)
            applyFormat()
            applyPromotion(conditionData)
            applyProductIds(conditionData)
            applySpaceId(conditionData)
        }

        // Each property builder fills a fresh UtherCriteria that is then merged in; unlisted
        // properties throw IllegalStateException.
        when (property) {
            MNCAppProperty.Sas -> criteria += SasCriteriaBuilder(hostEnv, conditionData).build()
            MNCAppProperty.Store -> criteria += StoreCriteriaBuilder(conditionData).build()
            MNCAppProperty.Auction -> criteria += AuctionCriteriaBuilder(conditionData).build()
            MNCAppProperty.HkAuction -> criteria += HkAuctionCriteriaBuilder(conditionData).build()
            MNCAppProperty.HkShopping -> criteria += HkShoppingCriteriaBuilder(conditionData).build()
            else -> error(("Uther not yet supported ${property.name}"))
        }

        // applyExtraCriteria runs after the property merge, and its result is what gets returned.
        return criteria.applyExtraCriteria(conditionData)
    }

    class StoreCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {

            // criteria here is a fresh instance, so the sort read below comes only from
            // applyFilterSet, not from the outer build.
            applyFilterSet(MNCAppProperty.Store, conditionData)

            val noSeller = conditionData.seller == null
            var isRelevantSearch = false

            // With a seller the search is scoped to that store and storeDD is 0; without one
            // storeDD is 1.
            conditionData.seller?.apply {
                // A comma-separated id such as "12,34" goes to stids; a single id goes to stid.
                val multiple = id.split(",").size > 1
                if (multiple) {
                    stids = id
                } else {
                    stid = id
                }
                storeDD = 0
                storeSearch = 1
                storeCategoryGroupQueried = 1
            } ?: run {
                storeDD = 1
            }

            conditionData.category?.apply {
                if (isSellerDefined()) {
                    stcid = id
                    stclv = level
                }
            }

            if (noSeller) {
                // storeDDHits is 10 either way; only isRelevantSearch depends on the relevance
                // sort.
                if (sort?.contains(Sort.Relevant.value) == true) {
                    storeDDHits = 10
                    isRelevantSearch = true
                } else {
                    storeDDHits = 10
                    isRelevantSearch = false
                }
            }

            // This runs after the relevance check, so the check sees the unrewritten sort;
            // "-price" becomes "-p".
            sort = sort?.replace("price", "p")

            // Ads are enabled only for a relevance-sorted search with no seller and no barcode.
            var displayAd = isRelevantSearch

            if (!conditionData.barCode.isNullOrEmpty()) {
                displayAd = false
            }

            if (conditionData.seller != null) {
                displayAd = false
            }

            // Backfill needs no seller, and backfill == 0 turns it off regardless.
            var backfillEnabled = noSeller

            if (conditionData.backfill == 0) {
                backfillEnabled = false
            }

            enabled_ad = if (displayAd) 1 else 0

            searchChain = UtherSearchChain.Store.getValue(backfillEnabled, displayAd)
        }
    }

    class AuctionCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            applyFilterSet(MNCAppProperty.Auction, conditionData)

            val noSeller = conditionData.seller == null
            // Seller searches turn off dedup and storeDD; without a seller storeDD is 1 with 10
            // hits, and isdedup becomes 1 below.
            conditionData.seller?.apply {
                sellers = id
                storeSearch = 1
                isdedup = 0
                storeDD = 0
            } ?: run {
                storeDD = 1
                storeDDHits = 10
            }

            conditionData.category?.apply {
                if (isSellerDefined()) {
                    store_category = id
                }
            }

            if (sort?.contains(Sort.Relevant.value) == true) {
                rw_vespa = "MLRCLICKV3spam"
            }

            // The relevance check above has already run, so defaulting sort to relevance here does
            // not switch rw_vespa.
            if (sort == null && rw_vespa == "MLRAUCPOPV2") {
                sort = Sort.Relevant.value
            }

            if (conditionData.seller == null) {
                isdedup = 1
            }

            // The two exclusions are always appended: refine "a" becomes "a,-prop_2,-prop_3".
            refine = if (refine?.isNotEmpty() == true) "${refine},-prop_2,-prop_3" else "-prop_2,-prop_3"

            // latlong is set only under a metro express filter with both coordinates present, e.g.
            // "25.0,121.5".
            conditionData.metroLocation?.apply {
                if (isFilterByMetroExpress(conditionData)) {
                    latitude?.let { lat ->
                        longitude?.let { lon ->
                            latlong = "$lat,$lon"
                        }
                    }
                }
            }

            // noAixBid true means enabled_ad is 1; it stays true only with no seller and no
            // barcode.
            var noAixBid = noSeller
            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from store page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            var useBackfill = noSeller

            if (conditionData.backfill == 0) {
                useBackfill = false
            }

            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.Auction.getValue(useBackfill, noAixBid)
        }
    }

    class HkAuctionCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            applyFilterSet(MNCAppProperty.HkAuction, conditionData)

            val noSeller = conditionData.seller == null
            // Unlike Auction, storeDD and storeDDHits are never set here.
            conditionData.seller?.apply {
                sellers = id
                storeSearch = 1
                isdedup = 0
            }

            conditionData.category?.apply {
                if (isSellerDefined()) {
                    store_category = id
                }
            }

            if (conditionData.seller == null) {
                isdedup = 1
            }

            // The two exclusions are always appended: refine "a" becomes "a,-hkdeals,-hkstore".
            refine = if (refine?.isNotEmpty() == true) "${refine},-hkdeals,-hkstore" else "-hkdeals,-hkstore"

            var noAixBid = noSeller
            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from store page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            var useBackfill = noSeller

            if (conditionData.backfill == 0) {
                useBackfill = false
            }
            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.HkAuction.getValue(useBackfill, noAixBid)
        }
    }

    class HkShoppingCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {

            applyFilterSet(MNCAppProperty.HkShopping, conditionData)

            conditionData.seller?.apply {
                merchant_id = id
            }

            conditionData.category?.apply {
                if (isSellerDefined()) {
                    cust_cid = id
                }
            }

            // Starts true, but a seller or barcode still turns it off, so the outcome matches the
            // other builders.
            var noAixBid = true

            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from seller page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            var useBackfill = conditionData.seller == null

            if (conditionData.backfill == 0) {
                useBackfill = false
            }

            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.HkShopping.getValue(useBackfill, noAixBid)
        }
    }

    class SasCriteriaBuilder(
            private val hostEnv: MNCUtherHostEnv,
            private val conditionData: MNCSearchConditionData) {

        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            property = "sas"
            searchTarget = "ecItem"

            applyFilterSet(MNCAppProperty.Sas, conditionData)

            conditionData.promotion?.also {
                promotionIds = it.id
            }

            applyCluster(conditionData)

            campaign_ids = conditionData.campaign?.id

            // Sas sellers set storeSearch; shopping sellers also set shoppingStoreSearch; any
            // other seller kind sets neither but is still scoped by storeIds.
            conditionData.seller?.apply {
                if (isSas()) {
                    storeSearch = 1
                } else if (isShopping()) {
                    shoppingStoreSearch = 1
                    storeSearch = 1
                }
                storeDD = 0
                storeIds = id
                // The store category is sent only together with a seller; a null level leaves
                // storeClv null.
                conditionData.category?.apply {
                    storeCid = id
                    storeClv = level?.toInt()?.toString()
                }
            } ?: run {
                storeDD = 1
                storeDDHits = 10
            }

            // Unlike the other builders, conditionData.backfill is not consulted here; only the
            // seller decides.
            backfillEnabled = if (conditionData.seller == null) 1 else 0
            // Test stores are only included against the staging host.
            if (hostEnv == MNCUtherHostEnv.Staging) {
                testStoreIncluded = 1
            }
        }
    }
}
