/*
 * Combines the search condition's selected cluster and attributes with the previous and latest
 * filter lists into one ordered list. The constructor precomputes maps keyed by title, update
 * times and selection counts, and merge only reads them. merge emits the cluster entry first, then
 * the selected attribute groups from oldest to newest, then the unselected latest filters.
 */
package com.yahoo.mobile.client.android.monocle.model

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.shouldDisplayClusterSelector

class MNCSndFilterMerger(
    private val conditionData: MNCSearchConditionData,
    oldFilters: List<MNCSndFilter>?,
    newFilters: List<MNCSndFilter>?
) {
    private val clusterTitle = MNCSndFilter.getClusterTitle()
    private val selectedCluster = conditionData.cluster
    /**
     * With duplicate titles, associate keeps the last filter for that title; a null list gives an
     * empty map.
     */
    private val oldFilterMap = oldFilters?.associate { it.title to it } ?: emptyMap()
    private val newFilterMap = newFilters?.associate { it.title to it } ?: emptyMap()
    private val selectedAttributes = conditionData.filterSet.attributes
    /**
     * Attributes with a null name are grouped under the empty-string key.
     */
    private val selectedAttributeMap = selectedAttributes.groupBy { it.attribute ?: "" }
    /**
     * Latest updateUiTime per group, e.g. times 5 and 9 under "color" give "color" to 9.
     */
    internal val selectedAttributeUpdateTimeMap = selectedAttributeMap.map { (key, filterList) ->
        key to (filterList.maxByOrNull { it.updateUiTime }?.updateUiTime ?: 0L)
    }.toMap()
    /**
     * Ascending by latest update time, so the least recently changed group comes first; sortedBy
     * is stable, so ties keep their grouping order.
     */
    private val sortedSelectedFilters = selectedAttributeMap.toList().sortedBy { selectedAttributeUpdateTimeMap[it.first] ?: 0L }
    /**
     * Counts selections per title, e.g. a set cluster plus two "color" and one "size" attribute
     * give cluster title 1, color 2, size 1; null-named attributes are skipped here, unlike in the
     * grouping above.
     */
    internal val selectedCountMap = mutableMapOf<String, Int>().apply {
        if (conditionData.cluster != null) {
            put(clusterTitle, 1)
        }

        conditionData.filterSet.attributes.forEach {
            val attribute = it.attribute ?: return@forEach
            put(attribute, (get(attribute) ?: 0) + 1)
        }
    }
    /**
     * Latest filters whose title has no selected attribute; these are appended after the selected
     * ones.
     */
    private val unselectedFilterMap = newFilterMap.filter { !selectedAttributeMap.containsKey(it.key) }
    private val unselectedCluster = unselectedFilterMap[clusterTitle]

    fun merge(): List<MNCSndFilter> {
        val items = mutableListOf<MNCSndFilter>()

        // A selected cluster wins over the one in the latest filters; with neither, no cluster
        // entry is added.
        if (conditionData.shouldDisplayClusterSelector) {
            if (selectedCluster != null) {
                items += MNCSndFilter.buildSndFilter {
                    setTitle(clusterTitle)
                    setValue(selectedCluster)
                    setIsClusterAttribute(true)
                    setClusters(listOf(MNCSndFilterItem(selectedCluster, null)))
                    setSelectedCount(1)
                }
            } else if (unselectedCluster != null) {
                items += MNCSndFilter.buildSndFilter {
                    setTitle(clusterTitle)
                    setValue(unselectedCluster.value)
                    setIsClusterAttribute(true)
                    setClusters(newFilterMap[clusterTitle]?.clusters)
                    setSelectedCount(selectedCountMap[clusterTitle] ?: 0)
                }
            }
        }

        sortedSelectedFilters.forEach { (key, uiFilterList) ->
            val newFilter = newFilterMap[key]
            // Value priority for a group: the old filter's non-null value, then the new filter's
            // value; without a new filter the selected values are joined, e.g. "color_red" and
            // "color_blue" become "red,blue".
            val value = if (newFilter != null) {
                // prefer the previous value when there is one
                val oldFilter = oldFilterMap[key]
                if (oldFilter != null) {
                    oldFilter.value ?: newFilter.value
                } else {
                    newFilter.value
                }
            } else {
                // we don't have the value from the new filters, just use the value from the uiFilters
                uiFilterList.joinToString(separator = ",") { it.value.substringAfter("_") }
            }
            items += MNCSndFilter.buildSndFilter {
                setTitle(key)
                setValue(value)
                setAttributesFromValue()
                setUpdateUiTime(selectedAttributeUpdateTimeMap[key] ?: 0)
                setSelectedCount(selectedCountMap[key] ?: 0)
            }
        }
        // The cluster was handled at the top, so it is skipped here even when the selector is
        // hidden.
        unselectedFilterMap.forEach { (key, value) ->
            if (key == clusterTitle) {
                return@forEach
            }
            items += MNCSndFilter.buildSndFilter {
                setTitle(key)
                setValue(value.value)
                setAttributesFromValue()
            }
        }
        return items
    }
}
