/*
 * Keeps search query parameters for a request as a map of names to optional string values. The
 * typed properties, the index operators and merging all read and write that same map. Each
 * property is stored under its own Kotlin name, and Int properties are stored as decimal strings.
 * getQueryParams then takes a snapshot of the map with null and empty values removed.
 */
package com.yahoo.mobile.client.android.monocle.criteria.uther

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The map passed in is kept as the same object, so later changes made through this instance are
 * also seen by the caller's reference.
 */
class UtherCriteria (
        private val params: MutableMap<String, String?> = mutableMapOf()
) {

    operator fun get(key: String): String? {
        return this.params[key]
    }

    /**
     * Writes under any key, so a key shared with a typed property changes that property too.
     */
    operator fun set(key: String, value: String) {
        this.params[key] = value
    }

    /**
     * Copies every entry of the other criteria over this one, so a key in both takes the other's
     * value, even when that value is null.
     */
    operator fun plusAssign(criteria: UtherCriteria) {
        this.params.putAll(
                from = criteria.params
        )
    }

    /**
     * For example, hits = 20, qt = "" and sort = null give only {"hits": "20"}, because empty and
     * null values are dropped and the key names are kept unchanged.
     */
    fun getQueryParams(): Map<String, String> {
        return this.params.filterValues {
            // The cast cannot fail because the filter has already removed nulls.
            it != null && it.isNotEmpty()
        }.mapValues { it.value as String }
    }

    // Stores the value in the params map under the property's name
    private class StringArg : ReadWriteProperty<UtherCriteria, String?> {
        override fun getValue(thisRef: UtherCriteria, property: KProperty<*>): String? {
            return thisRef.params[property.name]
        }

        override fun setValue(thisRef: UtherCriteria, property: KProperty<*>, value: String?) {
            thisRef.params[property.name] = value
        }
    }

    // Stores the value as a string in the params map under the property's name
    private class IntArg: ReadWriteProperty<UtherCriteria, Int?> {
        override fun getValue(thisRef: UtherCriteria, property: KProperty<*>): Int? {
            // Throws NumberFormatException if a non-numeric string was stored under this key, for
            // example through set or plusAssign.
            return thisRef.params[property.name]?.toInt()
        }

        override fun setValue(thisRef: UtherCriteria, property: KProperty<*>, value: Int?) {
            // Assigning null stores a null entry rather than removing the key, and getQueryParams
            // leaves that entry out.
            thisRef.params[property.name] = value?.toString()
        }
    }

    //Query params
    var qt: String? by StringArg()
    var gname: String? by StringArg()
    var ad: String? by StringArg()
    var cid: String? by StringArg()
    var cust_cid: String? by StringArg()
    var clv: Int? by IntArg()
    var searchChain: String? by StringArg()
    var sellers: String? by StringArg()
    var store_category: String? by StringArg()
    var uloc0: String? by StringArg()
    var storeSearch: Int? by IntArg()
    var shoppingStoreSearch: Int? by IntArg()
    var backfillEnabled: Int? by IntArg()
    var flc: String? by StringArg()
    var flt: String? by StringArg()
    var gdt: String? by StringArg()
    var offset: Int? by IntArg()
    var hits: Int? by IntArg()
    var maxp: Int? by IntArg()
    var minp: Int? by IntArg()
    var maxr: Int? by IntArg()
    var minr: Int? by IntArg()
    var sort: String? by StringArg()
    var barcode: String? by StringArg()
    var stid: String? by StringArg()
    var stids: String? by StringArg()
    var storeIds: String? by StringArg()
    var storeCid: String? by StringArg()
    var storeClv: String? by StringArg()
    var storeDD: Int? by IntArg()
    var flagshipStoreDD: Int? by IntArg()
    var storeDDHits: Int? by IntArg()
    var testStoreIncluded: Int? by IntArg()
    var storeCategoryGroupQueried: Int? by IntArg()
    var p: String? by StringArg()
    var refine: String? by StringArg()
    var rw_vespa: String? by StringArg()
    var stcid: String? by StringArg()
    var stclv: Int? by IntArg()
    var promotionId: String? by StringArg()
    var promotionIds: String? by StringArg()
    var productIds: String? by StringArg()
    var property: String? by StringArg()
    var searchTarget: String? by StringArg()
    var campaign_ids: String? by StringArg()
    var promotionTag: String? by StringArg()
    var merchant_id: String? by StringArg()
    var enabled_ad: Int? by IntArg()
    var cidPath: String? by StringArg()
    var latlong: String? by StringArg()
    var isdedup: Int? by IntArg()
    var format: String? by StringArg()
    var eventType: String? by StringArg()
    var eventGroupId: String? by StringArg()
    var spaceId: String? by StringArg()

}
