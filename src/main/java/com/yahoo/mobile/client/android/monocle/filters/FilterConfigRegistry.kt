/*
 * Keeps the app-wide filter sections and a map from option values to filter ids. initSections must
 * run first, because it rebuilds the sections from the app property and then the map. Before that,
 * lookups see empty data.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.criteria.StringValue
import com.yahoo.mobile.client.android.monocle.filters.config.FilterConfigs
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet

object FilterConfigRegistry {

    @JvmStatic
    val sections = mutableListOf<FilterSectionConfig>()
    private val valueToIdMap = LinkedHashMap<String, Int>()

    @JvmStatic
    fun initSections(property: MNCAppProperty) {
        sections.clear()
        sections.addAll(FilterConfigs.createSectionConfigs(property))
        // The map is derived from sections, so it must be rebuilt after them.
        setupValueToIdMap()

    }

    @JvmStatic
    fun createFilterSet(): MNCUiFilterSet {
        val set = MNCUiFilterSet()
        for (section in sections) {
            for (filter in section.options) {
                set.addDefaultFilter(filter.createFilter())
            }
        }
        return set
    }

    @JvmStatic
    fun findIdForValueInPropertyConfig(value: String): Int {
        // 0 is returned for any value with no matching option.
        return valueToIdMap[value] ?: 0
    }

    private fun setupValueToIdMap() {
        valueToIdMap.clear()
        sections.forEach {
            // Uses the first non-null result of the shipment, payment, third-party pay and
            // extra-filter lookups; a later option with the same value overwrites the id.
            it.options.forEach { filter ->
                (FilterConfigUtils.getShipment(filter.id) as? StringValue
                        ?: FilterConfigUtils.getPayment(filter.id)
                        ?: FilterConfigUtils.getThirdPartyPay(filter.id)
                        ?: FilterConfigUtils.getExtraFilter(filter.id))?.apply {
                    valueToIdMap[value] = filter.id
                }
            }
        }
    }

    fun getFormType(filterType: MNCUiFilter.Type): FilterFormType {
        val config = sections.firstOrNull {
            it.filterType == filterType
        }

        if (config != null) {
            return config.formType
        }
        // With no matching section, Cluster defaults to single choice and every other type to
        // multiple choice.
        return when (filterType) {
            MNCUiFilter.Type.Cluster -> FilterFormType.SingleChoice
            else -> FilterFormType.MultipleChoice
        }
    }
}
