package com.yahoo.mobile.client.android.monocle.filters.config

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.filters.FilterSectionConfig

object FilterConfigs {

    interface Provider {

        val sectionConfigs: List<FilterSectionConfig>

        val locationConfigs: LinkedHashMap<String, List<String>>
    }

    /**
     * Properties missing from this map get empty configs from both methods below rather than an
     * error.
     */
    private val providersByProperty =
        mapOf(
            MNCAppProperty.Auction to AuctionFilterConfigsProvider,
            MNCAppProperty.Sas to SasFilterConfigsProvider,
            MNCAppProperty.Store to StoreFilterConfigsProvider,
            MNCAppProperty.HkAuction to HkAuctionFilterConfigsProvider,
            MNCAppProperty.HkShopping to HkShoppingFilterConfigsProvider,
            MNCAppProperty.Yahoo to YahooFilterConfigsProvider
        )

    /**
     * Creates the [FilterSectionConfig] list based on the [MNCAppProperty].
     */
    @JvmStatic
    fun createSectionConfigs(property: MNCAppProperty): List<FilterSectionConfig> {
        // An unmapped property yields an empty list, so callers need no null check.
        return providersByProperty[property]?.sectionConfigs ?: emptyList()
    }

    /**
     * @return a [LinkedHashMap] of location configs. The key is the region listing name, and
     * the values are the area listing names belonging to each region.
     */
    @JvmStatic
    fun createLocationConfigs(property: MNCAppProperty): LinkedHashMap<String, List<String>> {
        // An unmapped property gets a new empty map from each call.
        return providersByProperty[property]?.locationConfigs ?: LinkedHashMap()
    }
}
