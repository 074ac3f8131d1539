/*
 * Holds one search's filter selections as thirteen per-type lists of MNCUiFilter, plus a
 * SparseBooleanArray that records whether each filter category counts as activated. Callers change
 * the lists either through property setters, which replace a list's contents wholesale, or through
 * updateFilter, where the configured form type of the filter decides whether it replaces, appends
 * or is skipped, and the activated flag is rewritten. resetToDefault and createDefaultFilterSet
 * rebuild default lists from the app configuration. The set travels through Parcel, and deepCopy
 * reuses that path. Two extension functions flatten the selections into comma-joined text.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseBooleanArray

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigRegistry
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData.SearchTarget

/**
 * The backing lists are never reassigned, only cleared and refilled, so any list returned by a
 * getter below is a live view that reflects later edits. activatedMap is keyed by
 * FilterConfigUtils.getActivatedIdByType, not by filter id.
 */
data class MNCUiFilterSet constructor(
    private val _sorts: MutableList<MNCUiFilter> = mutableListOf(),
    private val _sources: MutableList<MNCUiFilter> = mutableListOf(),
    private val _payments: MutableList<MNCUiFilter> = mutableListOf(),
    private val _thirdPartyPayments: MutableList<MNCUiFilter> = mutableListOf(),
    private val _shipments: MutableList<MNCUiFilter> = mutableListOf(),
    private val _attributes: MutableList<MNCUiFilter> = mutableListOf(),
    private val _clusters: MutableList<MNCUiFilter> = mutableListOf(),
    private val _types: MutableList<MNCUiFilter> = mutableListOf(),
    private val _sellerRatings: MutableList<MNCUiFilter> = mutableListOf(),
    private val _locations: MutableList<MNCUiFilter> = mutableListOf(),
    private val _priceRanges: MutableList<MNCUiFilter> = mutableListOf(),
    private val _bidingFilters: MutableList<MNCUiFilter> = mutableListOf(),
    private val _customs: MutableList<MNCUiFilter> = mutableListOf(),
    private val activatedMap: SparseBooleanArray = SparseBooleanArray()
) : Parcelable {

    /**
     * Maps each filter type to its own backing list. None gets a fresh empty list on every call,
     * so anything added under None is dropped, and reads for None are always empty.
     */
    private fun getMutableData(type: MNCUiFilter.Type) = when (type) {
        MNCUiFilter.Type.Sort -> _sorts
        MNCUiFilter.Type.Source -> _sources
        MNCUiFilter.Type.Payment -> _payments
        MNCUiFilter.Type.ThirdPartyPayment -> _thirdPartyPayments
        MNCUiFilter.Type.Shipment -> _shipments
        MNCUiFilter.Type.Attribute -> _attributes
        MNCUiFilter.Type.Cluster -> _clusters
        MNCUiFilter.Type.Type -> _types
        MNCUiFilter.Type.SellerRating -> _sellerRatings
        MNCUiFilter.Type.Location -> _locations
        MNCUiFilter.Type.PriceRange -> _priceRanges
        MNCUiFilter.Type.Biding -> _bidingFilters
        MNCUiFilter.Type.Custom -> _customs
        MNCUiFilter.Type.None -> mutableListOf()
    }

    /**
     * Returns a snapshot copy, so the caller's list does not change when this set is edited later.
     */
    fun getData(type: MNCUiFilter.Type) = getMutableData(type).toList()

    val sorts: List<MNCUiFilter>
        get() = _sorts

    /**
     * Setters like this one clear the backing list and then copy the given elements in, so the
     * list object returned by the getter stays the same.
     */
    var sources: List<MNCUiFilter>
        get() = _sources
        set(value) {
            _sources.clear()
            _sources.addAll(value)
        }

    var shipments: List<MNCUiFilter>
        get() = _shipments
        set(value) {
            _shipments.clear()
            _shipments.addAll(value)
        }

    var payments: List<MNCUiFilter>
        get() = _payments
        set(value) {
            _payments.clear()
            _payments.addAll(value)
        }

    var thirdPartyPayments: List<MNCUiFilter>
        get() = _thirdPartyPayments
        set(value) {
            _thirdPartyPayments.clear()
            _thirdPartyPayments.addAll(value)
        }

    var customs: List<MNCUiFilter>
        get() = _customs
        set(value) {
            _customs.clear()
            _customs.addAll(value)
        }

    /**
     * Cluster is single-valued: the getter returns only the first element, and assigning null
     * leaves the list empty.
     */
    var cluster: MNCUiFilter?
        get() = _clusters.firstOrNull()
        set(value) {
            _clusters.clear()
            value?.let { _clusters.add(it) }
        }

    var attributes: List<MNCUiFilter>
        get() = _attributes
        set(value) {
            _attributes.clear()
            _attributes.addAll(value)
        }

    var types: List<MNCUiFilter>
        get() = _types
        set(value) {
            _types.clear()
            _types.addAll(value)
        }
    var sellerRatings: List<MNCUiFilter>
        get() = _sellerRatings
        set(value) {
            _sellerRatings.clear()
            _sellerRatings.addAll(value)
        }

    /**
     * Read-only. Writes go through setPriceRange or updateFilter, and both keep at most one
     * element.
     */
    val priceRange: MNCUiFilter?
        get() = _priceRanges.firstOrNull()

    var locations: List<MNCUiFilter>
        get() = _locations
        set(value) {
            _locations.clear()
            _locations.addAll(value)
        }

    var bidingFilters: List<MNCUiFilter>
        get() = _bidingFilters
        set(value) {
            _bidingFilters.clear()
            _bidingFilters.addAll(value)
        }

    /**
     * The setters below hold one filter per category: the list is emptied and then holds only the
     * given filter.
     */
    fun setSort(filter: MNCUiFilter) {
        _sorts.clear()
        _sorts.add(filter)
    }

    fun setType(filter: MNCUiFilter) {
        _types.clear()
        _types.add(filter)
    }

    fun setSellerRating(sellerRating: MNCUiFilter) {
        _sellerRatings.clear()
        _sellerRatings.add(sellerRating)
    }

    fun setPriceRange(priceRange: MNCUiFilter) {
        _priceRanges.clear()
        _priceRanges.add(priceRange)
    }

    /**
     * These checks match by filter id; hasCustom matches by value instead. All of them return
     * false when the list is empty.
     */
    fun hasType(id: Int) = types.any { it.id == id }

    fun hasSort(id: Int) = sorts.any { it.id == id }

    fun hasShipment(id: Int) = shipments.any { it.id == id }

    fun hasPayment(id: Int) = payments.any { it.id == id }

    fun hasBidingFilter(id: Int) = bidingFilters.any { it.id == id }

    fun hasCustom(value: String?) = customs.any { it.value == value }

    /**
     * An id that was never recorded reads as false.
     */
    fun isActivated(id: Int) = activatedMap.get(id, false)

    /**
     * True only when every list is empty, including the always-empty None slot. The activated
     * flags are not consulted.
     */
    fun isEmpty() = MNCUiFilter.Type.values().all { getData(it).isEmpty() }

    /**
     * Copies the set by writing it to a Parcel and reading it back. writeValue stores the class
     * name, so readValue needs this class loader to find CREATOR. The copy gets new lists, new
     * MNCUiFilter instances and a new activatedMap. The Parcel is recycled only after the read
     * finishes.
     */
    fun deepCopy(): MNCUiFilterSet {
        val p = Parcel.obtain()
        p.writeValue(this)
        p.setDataPosition(0)
        val copy = p.readValue(MNCUiFilterSet::class.java.classLoader) as MNCUiFilterSet
        p.recycle()
        return copy
    }

    /**
     * The form type registered for the filter's type decides how an add behaves. SingleChoice and
     * PriceRange empty the list before appending, so one value remains. MultipleChoice and
     * Location append unless an equal filter is already present. A form type that matches no
     * branch leaves the list unchanged and records false. For example, adding payment filter 3
     * twice under MultipleChoice leaves one entry and stores true under the payment key.
     */
    private fun addOrRemove(
        targetList: MutableList<MNCUiFilter>,
        newFilter: MNCUiFilter,
        isAdd: Boolean
    ) {
        val key = FilterConfigUtils.getActivatedIdByType(newFilter.type)
        if (isAdd) {
            var clear: Boolean = false
            var add: Boolean = false
            var activated: Boolean = false
            when (FilterConfigRegistry.getFormType(newFilter.type)) {
                FilterFormType.SingleChoice -> {
                    clear = true
                    add = true
                    activated = true
                }
                FilterFormType.PriceRange -> {
                    clear = true
                    add = true
                    // A price range equal to the default is still stored, but the category does
                    // not count as activated.
                    activated = !newFilter.isDefaultPriceRange()
                }
                FilterFormType.MultipleChoice, FilterFormType.Location -> {
                    add = !targetList.hasFilter(newFilter)
                    activated = true
                }
            }
            if (clear) {
                targetList.clear()
            }
            if (add) {
                targetList.add(newFilter)
            }
            // The flag is written on every add, even when a duplicate is skipped.
            activatedMap.put(key, activated)
        } else {
            // After a removal, the category stays activated only while some filter remains.
            // Removing the last payment filter therefore stores false.
            targetList.removeFilter(newFilter)
            activatedMap.put(key, targetList.isNotEmpty())
        }
    }

    /**
     * Appends directly, with no form-type handling, no duplicate check and no change to
     * activatedMap.
     */
    fun addDefaultFilter(newFilter: MNCUiFilter) {
        val targetList = getMutableData(newFilter.type)
        targetList.add(newFilter)
    }

    @JvmOverloads
    fun updateFilter(newFilter: MNCUiFilter, isAdd: Boolean = true) {
        addOrRemove(getMutableData(newFilter.type), newFilter, isAdd)
    }

    /**
     * Each list is replaced with a copy of the source's list. The copies hold the same MNCUiFilter
     * objects as the source, not new ones.
     */
    fun copyFrom(filterSet: MNCUiFilterSet) {
        MNCUiFilter.Type.values().forEach {
            val targetList = getMutableData(it)
            val source = filterSet.getData(it)
            targetList.clear()
            targetList.addAll(source)
        }

        // The flags are merged, not replaced. Keys in the source overwrite ours, while keys the
        // source lacks keep their current values.
        val sourceMap = filterSet.activatedMap
        for (i in 0 until sourceMap.size()) {
            activatedMap.put(sourceMap.keyAt(i), sourceMap.valueAt(i))
        }
    }

    /**
     * Only the lists are emptied; activatedMap keeps its flags.
     */
    fun clearAll() {
        MNCUiFilter.Type.values().forEach { getMutableData(it).clear() }
    }

    /**
     * Rebuilds the defaults in place after emptying every list. For a product search, the sort
     * comes from the condition's custom default when one is given, and otherwise from the dialog
     * initializer. The type, seller rating and cluster are set only when the initializer has one.
     * A price range is always set from the initializer's minimum and maximum. The activated flags
     * are not touched.
     */
    fun resetToDefault(conditionData: MNCSearchConditionData): MNCUiFilterSet {
        clearAll()
        val app = MonocleEnvironment.config.appProperty
        when (conditionData.searchTarget) {
            SearchTarget.Product -> {
                val initializer = app.filterManager.dialogInitializer
                val filterConfig = conditionData.customDefaultFilterSet?.sort
                if (filterConfig == null) {
                    setSort(initializer.getDefaultSort(conditionData))
                } else {
                    setSort(MNCUiFilter.buildUiFilter(filterConfig))
                }
                initializer.defaultType?.let { setType(it) }
                setPriceRange(MNCUiFilter.buildUiFilter {
                    priceRange(initializer.defaultMinPrice, initializer.defaultMaxPrice)
                })
                initializer.defaultSellerRating?.let {
                    setSellerRating(it)
                }
                initializer.defaultCluster?.let { cluster = it }
            }
            // A merchant search gets only a sort. Every other target is left with all lists empty.
            SearchTarget.Merchant -> {
                setSort(MNCUiFilter.buildUiFilter(app.filterBarConfig.defaultMerchantSortId))
            }
            else -> {
                // Noop
            }
        }

        // Returns the same instance so that calls can be chained.
        return this
    }

    /**
     * Compares each filter category except those in excludeTypes, using isNotSameAs. The first
     * category that differs makes the whole result false. None falls to the else branch and never
     * counts as a difference. The activated flags are not compared.
     */
    fun isSameAs(
        other: MNCUiFilterSet,
        excludeTypes: Set<MNCUiFilter.Type>
    ): Boolean {
        MNCUiFilter.Type.values().forEach {
            if (excludeTypes.contains(it)) {
                // Inside the inline forEach, this acts as continue. The return false below exits
                // isSameAs itself.
                return@forEach
            }
            val result = when (it) {
                MNCUiFilter.Type.Sort -> _sorts.isNotSameAs(other._sorts)
                MNCUiFilter.Type.Source -> _sources.isNotSameAs(other._sources)
                MNCUiFilter.Type.Payment -> _payments.isNotSameAs(other._payments)
                MNCUiFilter.Type.ThirdPartyPayment -> _thirdPartyPayments.isNotSameAs(other._thirdPartyPayments)
                MNCUiFilter.Type.Shipment -> _shipments.isNotSameAs(other._shipments)
                MNCUiFilter.Type.SellerRating -> _sellerRatings.isNotSameAs(other._sellerRatings)
                MNCUiFilter.Type.Attribute -> _attributes.isNotSameAs(other._attributes)
                MNCUiFilter.Type.Cluster -> _clusters.isNotSameAs(other._clusters)
                MNCUiFilter.Type.Location -> _locations.isNotSameAs(other._locations)
                MNCUiFilter.Type.PriceRange -> _priceRanges.isNotSameAs(other._priceRanges)
                MNCUiFilter.Type.Biding -> _bidingFilters.isNotSameAs(other._bidingFilters)
                MNCUiFilter.Type.Custom -> _customs.isNotSameAs(other._customs)
                MNCUiFilter.Type.Type -> _types.isNotSameAs(other._types)
                else -> false
            }
            if (result) {
                return false
            }
        }
        return true
    }

    /**
     * The read order must match the write order in writeToParcel exactly: thirteen typed lists and
     * then the sparse array. Reordering either side would put filters into the wrong categories. A
     * null list or array read back becomes an empty one.
     */
    constructor(source: Parcel) : this(
        _sorts = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _sources = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _payments = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _thirdPartyPayments = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _shipments = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _attributes = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _clusters = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _types = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _sellerRatings = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _locations = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _priceRanges = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _bidingFilters = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        _customs = source.createTypedArrayList(MNCUiFilter.CREATOR) ?: mutableListOf(),
        activatedMap = source.readSparseBooleanArray() ?: SparseBooleanArray()
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeTypedList(_sorts)
            writeTypedList(_sources)
            writeTypedList(_payments)
            writeTypedList(_thirdPartyPayments)
            writeTypedList(_shipments)
            writeTypedList(_attributes)
            writeTypedList(_clusters)
            writeTypedList(_types)
            writeTypedList(_sellerRatings)
            writeTypedList(_locations)
            writeTypedList(_priceRanges)
            writeTypedList(_bidingFilters)
            writeTypedList(_customs)
            writeSparseBooleanArray(activatedMap)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MNCUiFilterSet> = object : Parcelable.Creator<MNCUiFilterSet> {
            override fun createFromParcel(source: Parcel): MNCUiFilterSet {
                return MNCUiFilterSet(source)
            }

            override fun newArray(size: Int): Array<MNCUiFilterSet?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new set and fills it with defaults, using the same rules as resetToDefault.
         */
        @JvmStatic
        fun createDefaultFilterSet(conditionData: MNCSearchConditionData) = MNCUiFilterSet().also { filterSet ->
            filterSet.resetToDefault(conditionData)
        }
    }
}

/**
 * Builds text for one category. Each entry becomes "title-value,", and a price range becomes
 * "title-min~max,". Cluster, attribute and custom entries have no title prefix. For example, types
 * with values A and B under title T produce "T-A,T-B".
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
fun MNCUiFilterSet.stringFilters(filterType: MNCUiFilter.Type): String {
    val prefix = FilterConfigUtils.getTitle(filterType)
    var stringResult = ""
    when (filterType) {
        MNCUiFilter.Type.Type -> {
            types.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Source -> {
            sources.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Sort -> {
            sorts.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.PriceRange -> {
            priceRange?.let {
                stringResult += "$prefix-${it.minPrice}~${it.maxPrice},"
            }
        }
        MNCUiFilter.Type.Biding -> {
            bidingFilters.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Payment -> {
            payments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.ThirdPartyPayment -> {
            thirdPartyPayments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Shipment -> {
            shipments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Location -> {
            locations.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.SellerRating -> {
            sellerRatings.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Cluster -> {
            cluster?.let {
                stringResult += "${it.value},"
            }
        }
        MNCUiFilter.Type.Attribute -> {
            attributes.forEach {
                stringResult += "${it.value},"
            }
        }
        MNCUiFilter.Type.Custom -> {
            customs.forEach {
                stringResult += "${it.value},"
            }
        }
        else -> {
        }
    }
    // Cuts the final trailing comma. When nothing was appended there is no comma, and the empty
    // string comes back unchanged.
    return stringResult.substringBeforeLast(',')
}


/**
 * Joins every category in a fixed order: type, source, sort, price range, biding, payment,
 * third-party payment, shipment, location, seller rating, cluster, attribute, custom. Unlike the
 * single-type version, custom entries here carry their title prefix.
 */
fun MNCUiFilterSet.stringFilters(): String {
    var stringResult = ""
    val typePrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Type)
    types.forEach {
        stringResult += "$typePrefix-${it.value},"
    }
    val sourcesPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Source)
    sources.forEach {
        stringResult += "$sourcesPrefix-${it.value},"
    }
    val sortsPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Sort)
    sorts.forEach {
        stringResult += "$sortsPrefix-${it.value},"
    }
    priceRange?.let {
        stringResult += "${FilterConfigUtils.getTitle(MNCUiFilter.Type.PriceRange)}-${it.minPrice}~${it.maxPrice},"
    }

    val bidingPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Biding)
    bidingFilters.forEach {
        stringResult += "$bidingPrefix-${it.value},"
    }
    val paymentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Payment)
    payments.forEach {
        stringResult += "$paymentPrefix-${it.value},"
    }

    val thirdPartyPaymentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.ThirdPartyPayment)
    thirdPartyPayments.forEach {
        stringResult += "$thirdPartyPaymentPrefix-${it.value},"
    }

    val shipmentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Shipment)
    shipments.forEach {
        stringResult += "$shipmentPrefix-${it.value},"
    }
    val locationPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Location)
    locations.forEach {
        stringResult += "$locationPrefix-${it.value},"
    }
    val sellerRatingPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.SellerRating)
    sellerRatings.forEach {
        stringResult += "$sellerRatingPrefix-${it.value},"
    }
    // Cluster and attribute values are written without a title prefix.
    cluster?.let {
        stringResult += "${it.value},"
    }

    attributes.forEach {
        stringResult += "${it.value},"
    }

    val customPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Custom)
    customs.forEach {
        stringResult += "$customPrefix-${it.value},"
    }
    // Cuts the last trailing comma, so an empty set yields an empty string.
    return stringResult.substringBeforeLast(',')
}
