/*
 * Models client-side search filters and converts them from MNCSndFilter data. When a builder is
 * given no explicit type, it derives the filter's category from its view resource id through
 * getFilterTypeById. Filters are identified by uniqueKey rather than data-class equality; the list
 * helpers and comparisons here all rely on that key. The companion's converters turn cluster or
 * attribute data into Cluster or Attribute filters, grouped by title. Parcel support writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.R
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IdRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigRegistry
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.filters.FilterDialogInitializer
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter

/**
 * Maps a view resource id to its filter category. Any id not listed, including 0, falls through to
 * Type.None, which newInstanceForValueInPropertyConfigIfExist treats as "no filter". Builder.build
 * calls this whenever no type was set.
 */
internal fun Int.getFilterTypeById(): MNCUiFilter.Type {
    return when (this) {
        // process sort
        R.id.ymnc_filter_sort_relevant,
        R.id.ymnc_filter_sort_composite,
        R.id.ymnc_filter_sort_price_asc,
        R.id.ymnc_filter_sort_price_desc,
        R.id.ymnc_filter_sort_current_price_asc,
        R.id.ymnc_filter_sort_current_price_desc,
        R.id.ymnc_filter_sort_publish_desc,
        R.id.ymnc_filter_sort_publish_asc,
        R.id.ymnc_filter_sort_popularity,
        R.id.ymnc_filter_sort_popularity_sc,
        R.id.ymnc_filter_sort_end_time,
        R.id.ymnc_filter_sort_sales,
        R.id.ymnc_filter_sort_total_sales,
        R.id.ymnc_filter_sort_product_rating,
        R.id.ymnc_filter_sort_product_rating_count,
        R.id.ymnc_filter_sort_bid_count_desc,
        R.id.ymnc_filter_sort_distance_asc,
        R.id.ymnc_filter_sort_merchant_product_count_desc,
        R.id.ymnc_filter_sort_merchant_rating_desc,
        R.id.ymnc_filter_sort_merchant_rating_count_desc,
        R.id.ymnc_filter_sort_merchant_like_count_desc,
        R.id.ymnc_filter_sort_merchant_item_count_desc,
        R.id.ymnc_filter_sort_merchant_rating_average_desc -> MNCUiFilter.Type.Sort
        // process payment
        R.id.ymnc_filter_payment_card,
        R.id.ymnc_filter_payment_zero_interest,
        R.id.ymnc_filter_payment_installment,
        R.id.ymnc_filter_payment_store,
        R.id.ymnc_filter_payment_family_mart,
        R.id.ymnc_filter_payment_711_mart,
        R.id.ymnc_filter_payment_post_office,
        R.id.ymnc_filter_payment_cash,
        R.id.ymnc_filter_payment_pockii_711,
        R.id.ymnc_filter_payment_account,
        R.id.ymnc_filter_payment_cup,
        R.id.ymnc_filter_payment_pay_cash,
        R.id.ymnc_filter_payment_bank,
        R.id.ymnc_filter_payment_hilife,
        R.id.ymnc_filter_payment_ship -> MNCUiFilter.Type.Payment
        // process thirdparty payment
        R.id.ymnc_filter_payment_easy,
        R.id.ymnc_filter_payment_pockii -> MNCUiFilter.Type.ThirdPartyPayment
        // process shipment
        R.id.ymnc_filter_shipment_cvs,
        R.id.ymnc_filter_shipment_711,
        R.id.ymnc_filter_shipment_family,
        R.id.ymnc_filter_shipment_hilife,
        R.id.ymnc_filter_shipment_in_stock,
        R.id.ymnc_filter_shipment_fast,
        R.id.ymnc_filter_shipment_face,
        R.id.ymnc_filter_shipment_free,
        R.id.ymnc_filter_shipment_intl,
        R.id.ymnc_filter_shipment_post_office,
        R.id.ymnc_filter_shipment_home,
        R.id.ymnc_filter_shipment_ship,
        R.id.ymnc_filter_shipment_metro  -> MNCUiFilter.Type.Shipment
        // process source filter
        R.id.ymnc_filter_source_auction,
        R.id.ymnc_filter_source_shopping,
        R.id.ymnc_filter_source_store -> MNCUiFilter.Type.Source
        // process type
        R.id.ymnc_filter_type_bargainable,
        R.id.ymnc_filter_type_biddable,
        R.id.ymnc_filter_type_non_bidding,
        R.id.ymnc_filter_type_cond_new,
        R.id.ymnc_filter_type_cond_used,
        R.id.ymnc_filter_type_ext_image,
        R.id.ymnc_filter_type_ext_video,
        R.id.ymnc_filter_type_has_gift,
        R.id.ymnc_filter_type_has_image,
        R.id.ymnc_filter_type_in_stock,
        R.id.ymnc_filter_type_superior,
        R.id.ymnc_filter_type_ease,
        R.id.ymnc_filter_type_store,
        R.id.ymnc_filter_type_promo_group,
        R.id.ymnc_filter_type_promo_bid,
        R.id.ymnc_filter_type_promo_new,
        R.id.ymnc_filter_type_promo_cls,
        R.id.ymnc_filter_type_hksource_all,
        R.id.ymnc_filter_type_hksource_deals,
        R.id.ymnc_filter_type_hksource_store,
        R.id.ymnc_filter_type_has_campaign,
        R.id.ymnc_filter_type_auction_has_stock,
        R.id.ymnc_filter_type_auction_has_coupon,
        R.id.ymnc_filter_type_ship_preorder,
        R.id.ymnc_filter_type_ship_free -> MNCUiFilter.Type.Type
        // process price range
        R.id.ymnc_filter_price_range -> MNCUiFilter.Type.PriceRange
        // process biding status
        R.id.ymnc_filter_biding_buy_now,
        R.id.ymnc_filter_biding_bid_one,
        R.id.ymnc_filter_biding_bid_rsrv -> MNCUiFilter.Type.Biding
        // process seller rating
        R.id.ymnc_filter_seller_rating_1_to_100,
        R.id.ymnc_filter_seller_rating_100_to_1000,
        R.id.ymnc_filter_seller_rating_1000_to_10000,
        R.id.ymnc_filter_seller_rating_above_100,
        R.id.ymnc_filter_seller_rating_above_1000,
        R.id.ymnc_filter_seller_rating_above_10000,
        R.id.ymnc_filter_seller_rating_all -> MNCUiFilter.Type.SellerRating
        // process location
        R.id.ymnc_filter_location -> MNCUiFilter.Type.Location
        // process attributes
        R.id.ymnc_filter_attribute -> MNCUiFilter.Type.Attribute
        // process clusters
        R.id.ymnc_filter_cluster -> MNCUiFilter.Type.Cluster
        // process customizing
        R.id.ymnc_filter_custom -> MNCUiFilter.Type.Custom
        // return N/A by default
        else -> MNCUiFilter.Type.None
    }
}


/**
 * Compares the uniqueKeys position by position, so the same filters in a different order count as
 * different. Differences in name, isVisible or updateUiTime are ignored.
 */
internal fun List<MNCUiFilter>.isSameAs(others: List<MNCUiFilter>): Boolean =
        this.map { it.uniqueKey } == others.map { it.uniqueKey }

internal fun List<MNCUiFilter>.isNotSameAs(others: List<MNCUiFilter>): Boolean = !isSameAs(others)

/**
 * Returns true if any element has the same uniqueKey, even if its other fields differ.
 */
internal fun List<MNCUiFilter>.hasFilter(filter: MNCUiFilter): Boolean =
        this.iterator().asSequence().firstOrNull { filter.uniqueKey == it.uniqueKey } != null

/**
 * Removes only the first element whose key matches. The early return matters: the loop range is
 * fixed at the starting size, so continuing after removeAt would skip the shifted element and
 * could index past the shortened list.
 */
internal fun MutableList<MNCUiFilter>.removeFilter(filter: MNCUiFilter) {
    for (index in 0 until this.size) {
        if (this[index].uniqueKey == filter.uniqueKey) {
            this.removeAt(index)
            return
        }
    }
}

/*
 * Model for MNC Client Side filter
 */
data class MNCUiFilter(
    val type: Type,
    val id: Int,
    private val _name: String,
    val value: String,
    var isVisible: Boolean = true,
    var updateUiTime: Long = 0L,
    // for price or rating range
    private var min: Int? = null,   /*NOSONAR*/
    private var max: Int? = null,   /*NOSONAR*/
    // for cluster attribute
    val attribute: String? = null,  /*NOSONAR*/
    val attributeCount: Int? = null,
    // for custom field
    val customField: CustomField? = null
) : Parcelable {

    /**
     * Ordinals of this enum are written to the Parcel. The Parcel constructor indexes values() by
     * that number, so both sides must see the same constant order.
     */
    enum class Type {
        None, Sort,
        Shipment, Payment, ThirdPartyPayment, Cluster, Attribute, Source, Type, PriceRange, Biding, SellerRating, Location,
        Custom
    }

    /**
     * Written to the Parcel by ordinal, with -1 standing for null.
     */
    enum class CustomField {
        Refine, // only used for refine filter
        PromotionTag // only for promotion tag filter
    }

    /**
     * Display name; for clusters only the part before "(".
     */
    val name: String
        get() = if (type == Type.Cluster) clusterName else _name

    /**
     * maxPrice and maxRating read the same backing field, max, as do minPrice and minRating with
     * min. A filter therefore holds one range, and an unset bound reads as 0.
     */
    val maxPrice: Int
        get() = max ?: 0

    val maxRating: Int
        get() = max ?: 0

    val minPrice: Int
        get() = min ?: 0

    val minRating: Int
        get() = min ?: 0

    /**
     * Filter kinds that repeat an id include more data in the key. For example, a PriceRange
     * filter with min 100 and max 500 gets "<id>:100:500". Cluster and Location filters use the
     * value, not the name. All other types key on the id alone, so two Sort filters sharing an id
     * match even if their values differ.
     */
    val uniqueKey: String
        get() {
            return when (type) {
                Type.Attribute -> "$id:$attribute:$value"
                Type.Custom -> "$id:${customField?.name}:$value"
                Type.Location -> "$id:$value"
                Type.Cluster -> "$id:$value"
                Type.PriceRange -> "$id:$minPrice:$maxPrice"
                else -> id.toString()
            }
        }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null name or value
     * becomes "". Nullable ints, read through readValue, stay null. A negative customField ordinal
     * restores null.
     */
    constructor(parcel: Parcel) : this(
        Type.values()[parcel.readInt()],
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt().let {
            if (it >= 0) {
                CustomField.values()[it]
            } else {
                null
            }
        }
    )

    /**
     * Compares against the configured default bounds. Because unset bounds read as 0, a filter
     * with no range matches defaults of 0 and 0.
     */
    fun isDefaultPriceRange(): Boolean {
        val filterManagerInitializer = MonocleEnvironment.config.appProperty.filterManager.dialogInitializer
        return this.minPrice == filterManagerInitializer.defaultMinPrice && this.maxPrice == filterManagerInitializer.defaultMaxPrice
    }

    /**
     * writeValue is used for min, max and attributeCount so that null survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(type.ordinal)
        writeInt(id)
        writeString(_name)
        writeString(value)
        writeByte(if (isVisible) 1 else 0)
        writeLong(updateUiTime)
        writeValue(min)
        writeValue(max)
        writeString(attribute)
        writeValue(attributeCount)
        writeInt(customField?.ordinal ?: -1)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MNCUiFilter> = object : Parcelable.Creator<MNCUiFilter> {

            override fun createFromParcel(parcel: Parcel): MNCUiFilter {
                return MNCUiFilter(parcel)
            }

            override fun newArray(size: Int): Array<MNCUiFilter?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The block must call setId or one of the presets that set an id (attribute, cluster,
         * customField, priceRange). Otherwise build throws IllegalArgumentException.
         */
        fun buildUiFilter(init: Builder.() -> Unit): MNCUiFilter {
            val builder = Builder()
            init(builder)
            return builder.build()
        }

        /**
         * The id is set before the block runs, so the block can still override it.
         */
        fun buildUiFilter(@IdRes id: Int, init: Builder.() -> Unit = {}): MNCUiFilter {
            val builder = Builder().setId(id)
            init(builder)
            return builder.build()
        }

        @JvmStatic
        fun convertUiFilter(sndFilter: MNCSndFilter?): List<MNCUiFilter> {
            sndFilter ?: return emptyList()

            val newUiFilters = mutableListOf<MNCUiFilter>()

            if (sndFilter.isClusterAttribute) {
                sndFilter.clusters.takeIf { it.isNotEmpty() }
                    ?.forEach {
                        newUiFilters.add(
                            buildUiFilter {
                                setType(Type.Cluster)
                                setId(R.id.ymnc_filter_cluster)
                                setName(it.name)
                                setValue(it.name)
                                setAttribute(sndFilter.title)
                                setAttributeCount(it.count ?: 0)
                            }
                        )
                    } ?: newUiFilters.add(
                    buildUiFilter {
                        setType(Type.Cluster)
                        setId(R.id.ymnc_filter_cluster)
                        setName(sndFilter.value)
                        setValue(sndFilter.value)
                        setAttribute(sndFilter.title)
                        setAttributeCount(0)
                    }
                )
                // add the all option at the first position
                newUiFilters.add(0, FilterDialogInitializer.getClusterAllOption())
            } else {
                sndFilter.attributes.forEach {
                    newUiFilters.add(
                        buildUiFilter {
                            setType(Type.Attribute)
                            setId(R.id.ymnc_filter_attribute)
                            setName(it.name)
                            setValue("${sndFilter.title}_${it.name}")
                            setAttribute(sndFilter.title)
                            setAttributeCount(0)
                        }
                    )
                }
            }
            return newUiFilters
        }

        @JvmStatic
        fun convertUiFilters(sndFilters: List<MNCSndFilter>?): LinkedHashMap<String, List<MNCUiFilter>>? {
            if (sndFilters.isNullOrEmpty()) {
                return null
            }
            val retFilters = LinkedHashMap<String, List<MNCUiFilter>>()

            sndFilters.forEach {
                when {
                    it.isClusterAttribute && it.clusters.isNotEmpty() -> {
                        retFilters[it.title] = convertUiFilter(it)
                    }
                    it.attributes.isNotEmpty() -> {
                        retFilters[it.title] = convertUiFilter(it)
                    }
                }
            }

            return retFilters.takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        fun newInstanceForValueInPropertyConfigIfExist(value: String): MNCUiFilter? {
            val id = FilterConfigRegistry.findIdForValueInPropertyConfig(value)
            val type = id.getFilterTypeById()
            return if (id != 0 && type != Type.None) {
                MNCUiFilter.buildUiFilter(id) {
                    setType(type)
                    setValue(value)
                }
            } else {
                null
            }
        }
    }

    /**
     * Keeps the text before the first "(", so "Red (12)" becomes "Red ", trailing space included.
     * A name without "(" is returned whole.
     */
    private val clusterName: String
        get() {
            return if (_name.contains("(")) {
                _name.substring(0, _name.indexOf("(") )
            } else {
                _name
            }
        }

    /**
     * These setters mutate a built filter. Because min and max are constructor properties,
     * changing them alters equals, hashCode and, for PriceRange, uniqueKey. Lists that compare or
     * remove by key will see the new value.
     */
    fun setMaxPrice(value: Int) {
        max = value
    }

    fun setMaxRating(value: Int) {
        max = value
    }

    fun setMinPrice(value: Int) {
        min = value
    }

    fun setMinRating(value: Int) {
        min = value
    }

    /**
     * isVisible has no setter here, so every built filter starts visible with an updateUiTime of 0
     * unless setUpdateUiTime is called.
     */
    class Builder {

        internal var type: Type? = null
        internal var id: Int? = null
        internal var name: String? = null
        internal var value: String? = null
        private var isVisible: Boolean = true
        private var updateUiTime: Long = 0L

        // for price or rating range
        private var minValue: Int? = null
        private var maxValue: Int? = null

        // for cluster
        internal var attribute: String? = null
        private var attributeCount: Int? = null

        // for custom
        internal var customField: CustomField? = null

        fun setType(type: Type) = apply { this.type = type }

        fun setId(@IdRes id: Int) = apply { this.id = id }

        fun setName(name: String) = apply { this.name = name }

        fun setValue(value: String) = apply { this.value = value }

        fun setUpdateUiTime(time: Long) = apply { this.updateUiTime = time }

        fun setAttribute(attribute: String) = apply { this.attribute = attribute }

        fun setAttributeCount(count: Int) = apply { this.attributeCount = count }

        fun setCustomField(field: CustomField) = apply { this.customField = field }

        /**
         * The presets set the id but not the type, so build derives Attribute, Cluster, Custom or
         * PriceRange from that id.
         */
        fun attribute(name: String, value: String, attribute: String) = apply {
            this.id = R.id.ymnc_filter_attribute
            this.name = name
            this.value = value
            this.attribute = attribute
        }

        fun cluster(name: String, value: String) = apply {
            this.id = R.id.ymnc_filter_cluster
            this.name = name
            this.value = value
        }

        @JvmOverloads
        fun customField(
            name: String,
            value: String,
            field: CustomField = CustomField.Refine
        ) = apply {
            // check throws IllegalStateException unless the value is one or more of the characters
            // a-z, A-Z, 0-9 or underscore. For example, "free_ship" passes, while "free-ship" and
            // "" fail.
            check(value.matches("[\\w]+".toRegex())) { "The value of this filter is not valid. It should not contains characters except: a-zA-Z_0-9" }
            this.id = R.id.ymnc_filter_custom
            this.name = name
            this.value = value
            this.customField = field
        }

        /**
         * Uses the localized price-range string resource as the display name.
         */
        fun priceRange(
            minPrice: Int,
            maxPrice: Int
        ) = priceRange(string(R.string.ymnc_filter_price_range), minPrice, maxPrice)

        fun priceRange(
            name: String,
            minPrice: Int,
            maxPrice: Int
        ) = apply {
            this.id = R.id.ymnc_filter_price_range
            this.name = name
            this.minValue = minPrice
            this.maxValue = maxPrice
        }

        /**
         * Sets no id, so the caller must also call setId, for example with a seller rating id, or
         * build throws.
         */
        fun ratingRange(
            name: String,
            minRating: Int,
            maxRating: Int
        ) = apply {
            this.name = name
            this.minValue = minRating
            this.maxValue = maxRating
        }

        /**
         * Fallbacks are applied in this order: the id is required, the type comes from the id, the
         * name comes from the type's configured title, and the value copies the name. For example,
         * buildUiFilter(R.id.ymnc_filter_sort_sales) with an empty block gives type Sort, whose
         * name and value are both the Sort title.
         */
        fun build(): MNCUiFilter {
            val id = this.id ?: throw IllegalArgumentException("id is missing")
            val type = this.type ?: id.getFilterTypeById()
            val name = this.name ?: FilterConfigUtils.getTitle(type)
            val value = this.value ?: name
            return MNCUiFilter(
                type, id, name, value, isVisible, updateUiTime,
                minValue, maxValue, attribute, attributeCount, customField
            )
        }
    }
}
