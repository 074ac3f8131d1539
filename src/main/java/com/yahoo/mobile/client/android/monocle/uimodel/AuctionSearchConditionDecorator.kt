/*
 * Adjusts the filter UI for auction searches by overriding hooks of the default decorator.
 * createFilterSectionList adds a metro express section and a shipment section, but only when the
 * config manager enables metro express. decorateFilterSection runs after a filter is tapped. It
 * keeps the post office payment and shipment filters in the shared filter set in step and removes
 * sections from the adapter. decorateFilterSet adds a default bid count sort.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter.Type
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterSectionAdapter

/**
 * Search condition decorator for auction searches
 */
internal object AuctionSearchConditionDecorator : DefaultSearchConditionDecorator() {

    override fun createFilterSectionList(conditionData: MNCSearchConditionData, filtersConfiguration: MNCUiFilterSet): Map<Int, FilterSectionData>? {
        // Returns an empty map rather than the default null, so no extra sections are added.
        if (!MNCConfigManager.getInstance().isEnableMetroExpress) {
            return emptyMap()
        }

        val filterSectionList = mutableMapOf<Int, FilterSectionData>()

        val filterSet: MNCUiFilterSet = conditionData.filterSet
        val hasMetroExpressShipment: Boolean = conditionData.isFilterByMetroExpress
        val shipments:List<MNCUiFilter>? = filterSet.shipments

        // Traced cases: no shipment filters and no metro express gives keys 3 and 4; metro express
        // active gives only key 3; existing shipments without metro express give only key 4.
        if (shipments.isNullOrEmpty() || hasMetroExpressShipment) {
            val sectionTitle = string(R.string.ymnc_metro_express)
            val filterList = listOf( MNCUiFilter.buildUiFilter(R.id.ymnc_filter_shipment_metro) {setName(sectionTitle)})
            val filterSectionData = FilterSectionData(MNCUiFilter.Type.Shipment, sectionTitle, filterList)
            filterSectionList[3] = filterSectionData
        }
        //add shipment section
        if (!hasMetroExpressShipment) {
            // Shipment options come from the configuration set, not from the condition's own
            // filter set.
            val data = filtersConfiguration.getData(Type.Shipment)
            val title = FilterConfigUtils.getTitle(Type.Shipment)
            val filterSectionData = FilterSectionData(Type.Shipment, title, data)

            filterSectionList[4] = filterSectionData
        }

        return filterSectionList
    }

    /**
     * A position of -1 from getPositionByTitle means the section is absent, so nothing is removed
     * or notified.
     */
    private fun removeMetroExpressFilterSection(adapter: FilterSectionAdapter) {
        //remove the metro express section if exist
        val removeIdx = adapter.getPositionByTitle(string(R.string.ymnc_metro_express))
        if (removeIdx != -1) {
            adapter.removeAt(removeIdx)
            adapter.notifyItemRemoved(removeIdx)
        }
    }

    /*
     * オークションの場合、支払い方法の郵便振り込みがタップされたときに発送方法の郵便も自動的にタップしてほしい
     */
    override fun decorateFilterSection(conditionData: MNCSearchConditionData,
                                       selectedFilter: MNCUiFilter,
                                       adapter: FilterSectionAdapter) {
        // Titles are copied first so the loop walks the sections as they stood before any removal
        // below; i is the index at copy time.
        val titles = mutableListOf<String>()
        for (i in 0 until adapter.size) {
            titles.add(adapter.get(i).title)
        }

        for (i in titles.indices) {
            val title = titles[i]
            // A section removed earlier in this loop fails this check and is skipped.
            if (adapter.getPositionByTitle(title) >= 0) {
                val filterSet = conditionData.filterSet
                // Tapping post office payment sets post office shipment to match whether payment
                // now holds it; checking it also drops the metro express section.
                if (selectedFilter.id == R.id.ymnc_filter_payment_post_office && title == FilterConfigUtils.getTitle(Type.Shipment)) {
                    if (filterSet.hasPayment(R.id.ymnc_filter_payment_post_office)) {
                        filterSet.updateFilter(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_shipment_post_office) {setName(string(R.string.ymnc_filter_post_office))}, true)
                        adapter.notifyItemChanged(i)

                        //remove the metro express section if exist
                        removeMetroExpressFilterSection(adapter)
                    } else {
                        filterSet.updateFilter(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_shipment_post_office) {setName(string(R.string.ymnc_filter_post_office))}, false)
                        adapter.notifyItemChanged(i)
                    }
                }

                // The reverse link mirrors post office shipment onto payment and notifies the
                // payment section at its current position.
                if (selectedFilter.id == R.id.ymnc_filter_shipment_post_office && title == FilterConfigUtils.getTitle(Type.Payment)) {
                    if (filterSet.hasShipment(R.id.ymnc_filter_shipment_post_office)) {
                        filterSet.updateFilter(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_payment_post_office) {setName(string(R.string.ymnc_filter_post_office))}, true)
                        adapter.notifyItemChanged(adapter.getPositionByTitle(title))
                    } else {
                        filterSet.updateFilter(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_payment_post_office) {setName(string(R.string.ymnc_filter_post_office))}, false)
                        adapter.notifyItemChanged(adapter.getPositionByTitle(title))
                    }
                }

                // If select other than metro express, remove metro express section
                if (selectedFilter.type == Type.Shipment && selectedFilter.id != R.id.ymnc_filter_shipment_metro && title == FilterConfigUtils.getTitle(Type.Shipment) ) {
                    // Any shipment choice other than metro express removes the metro express
                    // section.
                    removeMetroExpressFilterSection(adapter)
                }

                //remove shipment section when metro express is selected
                if (selectedFilter.id == R.id.ymnc_filter_shipment_metro && conditionData.isFilterByMetroExpress && title == FilterConfigUtils.getTitle(Type.Shipment)) {
                    // The shipment section is removed only when metro express is both tapped and
                    // active in the condition data.
                    adapter.removeAt(i)
                    adapter.notifyItemRemoved(i)
                }
            }
        }

    }

    override fun decorateFilterSet(filterSet: MNCUiFilterSet) {
        // default bid count sort of auction search
        if (!filterSet.hasType(R.id.ymnc_filter_type_biddable)) {
            // A descending bid count sort is applied only when the biddable type filter is absent.
            filterSet.updateFilter(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_bid_count_desc) {setName(string(R.string.ymnc_filter_sort_bid_count_desc))})
        }
    }

}
