/*
 * Models a search response as an immutable, parcelable data class that bundles products,
 * categories, filters, sellers, promotions and related lists. A Builder fills private mutable
 * collections, treating null lists as empty, and build() passes them to the constructor by
 * position, so its argument order must match the primary constructor. writeToParcel and the Parcel
 * constructor walk the same fields in the same order, and readCatTree and writeCatTree handle the
 * Int-keyed category map. Deprecated singular getters and setters forward to the plural members,
 * and getCustomCategories filters custom categories by depth while flagging them as
 * seller-defined.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

/**
 * True when any default shipment is named metro_express and has a count that parses to a positive
 * integer. The elvis operator binds tighter than >, so a null or unparseable count becomes -1 and
 * fails: a count of "2" passes, while "0" or "abc" does not.
 */
fun MNCSearchResult.hasMetroExpressProduct() = defaultShipments.any {
    it.name?.isNotEmpty() == true
        && it.count?.toIntOrNull() ?: -1 > 0
        && "metro_express" == it.name
}

/**
 * Reads the layout written by writeCatTree: an entry count, then that many pairs of an int key and
 * a parcelable category.
 */
internal fun Parcel.readCatTree(): HashMap<Int, MNCCategory> {
    val map = HashMap<Int, MNCCategory>()
    // readInt runs once, when the range is built, so the count is read before any entry; the loop
    // index itself is never used.
    for (i in 0 until readInt()) {
        val k = readInt()
        val v = readParcelable<MNCCategory>(MNCCategory::class.java.classLoader)
        // Entries whose category reads back as null are skipped, so the map can hold fewer entries
        // than the count that was written.
        if (v != null) {
            map[k] = v
        }
    }
    return map
}

/**
 * Writes the size first so readCatTree knows how many pairs follow. HashMap iteration order does
 * not matter to the reader, because each key travels with its value.
 */
internal fun Parcel.writeCatTree(catTree: HashMap<Int, MNCCategory>, flags: Int) {
    writeInt(catTree.size)
    for ((k, v) in catTree) {
        writeInt(k)
        writeParcelable(v, flags)
    }
}

/**
 * A MNCSearchResult model contains all info of a search result. This model and its children only has fields
 * and nested classes. There's no business logic here, and you should use
 * [buildSearchResult]/[Builder] to instantiate the model.
 * This model, its fields and it's extensive nested classes are a data container, and highly meant to be read-only, so
 * all the members are Kotlin properties having public default getters.
 */
data class MNCSearchResult(
        val total: Int = 0,
        val products: List<MNCProduct> = emptyList(),
        val categories: List<MNCCategory> = emptyList(),
        val categorySuggestions: List<MNCCategory> = emptyList(),
        val customCategories: List<MNCCategory> = emptyList(),
        val sndFilters: List<MNCSndFilter> = emptyList(),
        val catTree: HashMap<Int, MNCCategory> = HashMap(),
        val categoryInfo: List<MNCCategory> = emptyList(),
        val backFill: List<MNCBackfill> = emptyList(),
        val sellers: List<MNCSeller> = emptyList(),
        val relatedKeywords: List<String> = emptyList(),
        val defaultShipments: List<MNCDefaultShipment> = emptyList(),
        val productTags: List<MNCProductTag> = emptyList(),
        val promotions: List<MNCPromotion> = emptyList(),
        val storeDds: List<MNCSeller> = emptyList(),
        val storeDdTotal: Int? = null,
        val campaigns: List<MNCCampaign> = emptyList(),
        val crossStorePromotionWeightZero: String? = null,
        val events: List<MNCEvent> = emptyList(),
        val predictedCategoryIds: List<String> = emptyList()
) : Parcelable {

    /**
     * Gets the campaigns.
     * @return the campaigns or null.
     */
    @Deprecated("Use campaigns instead", ReplaceWith("campaigns"))
    val campaign: List<MNCCampaign>? get() = campaigns

    /**
     * Gets the categories
     * @return the categories.
     */
    @Deprecated("Use categories instead", ReplaceWith("categories"))
    val category: List<MNCCategory>? get() = categories

    /**
     * Get the category suggestions
     * @return the category suggestions.
     */
    @Deprecated("Use categorySuggestions instead", ReplaceWith("categorySuggestions"))
    val categorySuggestion: List<MNCCategory>? get() = categorySuggestions

    /**
     * Get the customCategories
     * @return the customCategories.
     */
    @Deprecated("Use customCategories instead", ReplaceWith("customCategories"))
    val customCategory: List<MNCCategory>? get() = customCategories

    /**
     * Forwards to storeDds.
     */
    @Deprecated("Use storeDds instead", ReplaceWith("storeDds"))
    val merchant: List<MNCSeller>? get() = storeDds

    /**
     * Gets the merchant dd total.
     * @return the merchant dd total, or -1 if absent.
     */
    @Deprecated("Use storeDdTotal instead", ReplaceWith("storeDdTotal"))
    val merchantDdTotal: Int get() = storeDdTotal ?: -1

    /**
     * Gets the products
     * @return the products.
     */
    @Deprecated("Use products instead", ReplaceWith("products"))
    val product: List<MNCProduct>? get() = products

    /**
     * Gets the related serarch keywords.
     * @return the relatedSearch keywords.
     */
    @Deprecated("Use relatedKeywords instead", ReplaceWith("relatedKeywords"))
    val relatedSearch: List<String>? get() = relatedKeywords

    /**
     * Gets the sellers.
     * @return the sellers.
     */
    @Deprecated("Use sellers instead", ReplaceWith("sellers"))
    val seller: List<MNCSeller>? get() = sellers

    /**
     * Gets the sndFilter.
     * @return the sndFilter.
     */
    @Deprecated("Use sndFilters instead", ReplaceWith("sndFilters"))
    val sndFilter: List<MNCSndFilter>? get() = sndFilters

    /**
     * Gets the list of custom categories.
     * @param targetCategory optional if you want to only filter out deeper categories from [targetCategory],
     * [targetCategory] can be null.
     * @return A list of custom categories.
     */
    fun getCustomCategories(targetCategory: MNCCategory?): List<MNCCategory>? {
        // When the list is non-empty, the function returns from inside apply. The trailing run
        // returns null only when customCategories is empty; a non-empty list with no entry deep
        // enough gives an empty list instead.
        customCategories.takeIf { it.isNotEmpty() }?.apply {
            // With no target, -1 lets every category through, because a missing level counts as 0.
            val targetLevel = targetCategory?.level ?: -1
            return ArrayList<MNCCategory>().apply {
                for (cat in customCategories) {
                    // Compares (level ?: 0) with targetLevel, since elvis binds tighter than >.
                    // For a target at level 2, categories at levels 1 and 2 are skipped and level
                    // 3 is kept.
                    if (cat.level ?: 0 > targetLevel) {
                        // requires cat category is deeper than regular categories
                        cat.isSellerDefined = true
                        add(cat)
                    }
                }
            }
        } ?: run { return null }
    }

    /**
     * Delegates to getCustomCategories with the same argument.
     */
    @Deprecated("Use getCustomCategories() instead", ReplaceWith("getCustomCategories(targetCategory)"))
    fun getCustomCategory(targetCategory: MNCCategory?): List<MNCCategory>? {
        return getCustomCategories(targetCategory)
    }

    /**
     * The field order here is the wire format the Parcel constructor reads back. A field added on
     * one side must be added at the same position on the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(total)
        writeTypedList(products)
        writeTypedList(categories)
        writeTypedList(categorySuggestions)
        writeTypedList(customCategories)
        writeTypedList(sndFilters)
        // catTree goes through writeCatTree, which stores a count followed by key and category
        // pairs.
        parcel.writeCatTree(catTree, flags)
        writeTypedList(categoryInfo)
        writeTypedList(backFill)
        writeTypedList(sellers)
        writeStringList(relatedKeywords)
        writeTypedList(defaultShipments)
        writeTypedList(productTags)
        writeTypedList(promotions)
        writeTypedList(storeDds)
        // writeValue keeps a null storeDdTotal distinct from a number; the constructor reads it
        // back with readValue and a safe cast to Int.
        writeValue(storeDdTotal)
        writeTypedList(campaigns)
        writeString(crossStorePromotionWeightZero)
        writeTypedList(events)
        writeStringList(predictedCategoryIds)
    }

    override fun describeContents(): Int = 0

    /**
     * Arguments are positional and follow the primary constructor order. Any list read that
     * returns null falls back to an empty list, so the non-null list properties always hold a
     * value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.createTypedArrayList(MNCProduct.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCCategory.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCCategory.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCCategory.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCSndFilter.CREATOR) ?: emptyList(),
            parcel.readCatTree(),
            parcel.createTypedArrayList(MNCCategory.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCBackfill.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCSeller.CREATOR) ?: emptyList(),
            parcel.createStringArrayList() ?: emptyList(),
            parcel.createTypedArrayList(MNCDefaultShipment.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCProductTag.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCPromotion.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(MNCSeller.CREATOR) ?: emptyList(),
            (parcel.readValue(Int::class.java.classLoader)) as? Int,
            parcel.createTypedArrayList(MNCCampaign.CREATOR) ?: emptyList(),
            parcel.readString(),
            parcel.createTypedArrayList(MNCEvent.CREATOR) ?: emptyList(),
            parcel.createStringArrayList() ?: emptyList()
    )

    companion object {
        // @JvmField exposes CREATOR as the static field the Parcelable runtime looks up.
        @JvmField val CREATOR = object : Parcelable.Creator<MNCSearchResult> {
            override fun newArray(size: Int): Array<MNCSearchResult?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): MNCSearchResult = MNCSearchResult(parcel)
        }

        /**
         * DSL method that instantiates an [MNCSearchResult] by its [Builder]
         */
        inline fun buildSearchResult(init: Builder.() -> Unit) = Builder().apply(init).build()
    }

    /**
     * Builder class that is intended to default-init the model. Even if a [MNCSearchResult] is instantiated with
     * this builder, you still must defend it when field access is needed.
     */
    class Builder {
        /**
         * Every collection starts empty and total starts at 0, matching the data class defaults,
         * so build() with no setters gives an empty result.
         */
        private var total: Int = 0
        private val products = ArrayList<MNCProduct>()
        private val categories = ArrayList<MNCCategory>()
        private val categorySuggestions = ArrayList<MNCCategory>()
        private val customCategories = ArrayList<MNCCategory>()
        private val sndFilters = ArrayList<MNCSndFilter>()
        private val catTree = HashMap<Int, MNCCategory>()
        private val categoryInfo = ArrayList<MNCCategory>()
        private val backFill = ArrayList<MNCBackfill>()
        private val sellers = ArrayList<MNCSeller>()
        private val relatedKeywords = ArrayList<String>()
        private val defaultShipments = ArrayList<MNCDefaultShipment>()
        private val productTags = ArrayList<MNCProductTag>()
        private val promotions = ArrayList<MNCPromotion>()
        private val storeDds = ArrayList<MNCSeller>()
        private var storeDdTotal: Int? = null
        private val campaigns = ArrayList<MNCCampaign>()
        private var crossStorePromotionWeightZero: String? = null
        private val events = ArrayList<MNCEvent>()
        private val predictedCategoryIds = ArrayList<String>()


        fun setTotal(total: Int) = apply { this.total = total }
        /**
         * Each list setter replaces the contents: it clears first, then adds the given items,
         * treats null as empty, and returns the builder for chaining.
         */
        fun setProducts(products: List<MNCProduct>?) = apply { this.products.clear(); this.products.addAll(products ?: emptyList()) }
        fun setCategories(categories: List<MNCCategory>?) = apply { this.categories.clear(); this.categories.addAll(categories ?: emptyList()) }
        @Deprecated("Use setCategories() instead", ReplaceWith("setCategories(categories)"))
        fun setCategory(categories: List<MNCCategory>?) = setCategories(categories)
        fun setCategorySuggestions(categorySuggestions: List<MNCCategory>?) = apply { this.categorySuggestions.clear(); this.categorySuggestions.addAll(categorySuggestions ?: emptyList()) }
        @Deprecated("Use setCategorySuggestions() instead", ReplaceWith("setCategorySuggestions(categorySuggestions)"))
        fun setCategorySuggestion(categorySuggestions: List<MNCCategory>?) = setCategorySuggestions(categorySuggestions)
        fun setCustomCategories(customCategories: List<MNCCategory>?) = apply { this.customCategories.clear(); this.customCategories.addAll(customCategories ?: emptyList()) }
        @Deprecated("Use setCustomCategory() instead", ReplaceWith("setCustomCategories(customCategories)"))
        fun setCustomCategory(customCategories: List<MNCCategory>?) = setCustomCategories(customCategories)
        fun setSndFilters(sndFilters: List<MNCSndFilter>?) = apply { this.sndFilters.clear(); this.sndFilters.addAll(sndFilters ?: emptyList()) }
        @Deprecated("Use setSndFilters() instead", ReplaceWith("setSndFilters(sndFilters)"))
        fun setSndFilter(sndFilters: List<MNCSndFilter>?) = setSndFilters(sndFilters)

        /**
         * Same replace rule as the list setters: a null map just clears catTree.
         */
        fun setCatTree(catTree: HashMap<Int, MNCCategory>?) = apply { this.catTree.clear(); this.catTree.putAll(catTree ?: emptyMap()) }

        fun setCategoryInfo(categoryInfo: List<MNCCategory>?) = apply { this.categoryInfo.clear(); this.categoryInfo.addAll(categoryInfo ?: emptyList()) }
        fun setBackFill(backFill: List<MNCBackfill>?) = apply { this.backFill.clear(); this.backFill.addAll(backFill ?: emptyList()) }
        fun setSellers(sellers: List<MNCSeller>?) = apply { this.sellers.clear(); this.sellers.addAll(sellers ?: emptyList()) }
        @Deprecated("Use setSeller() instead", ReplaceWith("setSellers(sellers)"))
        fun setSeller(sellers: List<MNCSeller>?) = setSellers(sellers)
        fun setRelatedKeywords(keywords: List<String>?) = apply { this.relatedKeywords.clear(); this.relatedKeywords.addAll(keywords ?: emptyList()) }
        @Deprecated("Use setRelatedKeywords() instead", ReplaceWith("setRelatedKeywords(keywords)"))
        fun setRelatedSearch(keywords: List<String>?) = setRelatedKeywords(keywords)
        fun setDefaultShipments(defaultShipments: List<MNCDefaultShipment>?) = apply { this.defaultShipments.clear(); this.defaultShipments.addAll(defaultShipments ?: emptyList()) }
        fun setProductTags(productTags: List<MNCProductTag>?) = apply { this.productTags.clear(); this.productTags.addAll(productTags ?: emptyList()) }
        fun setPromotions(promotions: List<MNCPromotion>?) = apply { this.promotions.clear(); this.promotions.addAll(promotions ?: emptyList()) }
        fun setStoreDds(storeDds: List<MNCSeller>?) = apply { this.storeDds.clear(); this.storeDds.addAll(storeDds ?: emptyList()) }
        @Deprecated("Use setStoreDds() instead", ReplaceWith("setStoreDds(merchant)"))
        fun setMerchant(merchant: List<MNCSeller>?) = setStoreDds(merchant)
        /**
         * Takes only a non-null Int, so storeDdTotal stays null, and merchantDdTotal reads -1,
         * unless this is called.
         */
        fun setStoreDdTotal(total: Int) = apply { storeDdTotal = total }
        @Deprecated("Use setStoreDdTotal() instead", ReplaceWith("setStoreDdTotal(total)"))
        fun setMerchantDdTotal(total: Int) = setStoreDdTotal(total)
        fun setCampaigns(campaigns: List<MNCCampaign>?) = apply { this.campaigns.clear(); this.campaigns.addAll(campaigns ?: emptyList()) }
        @Deprecated("Use setCampaigns() instead", ReplaceWith("setCampaigns(campaigns)"))
        fun setCampaign(campaigns: List<MNCCampaign>?) = setCampaigns(campaigns)
        /**
         * Stores the value in crossStorePromotionWeightZero; null is allowed and stays null.
         */
        fun setCrossStorePromotionWeighZero(crossStorePromotionWeighZero: String?) = apply { this.crossStorePromotionWeightZero = crossStorePromotionWeighZero }
        fun setEvents(events: List<MNCEvent>?) = apply { this.events.clear(); this.events.addAll(events ?: emptyList()) }
        /**
         * Unlike the other list setters, this one takes a non-null list, so there is no
         * null-to-empty fallback.
         */
        fun setPredictedCategoryIds(ids: List<String>) = apply { this.predictedCategoryIds.clear(); this.predictedCategoryIds.addAll(ids) }

        /**
         * Passes the builder's collections by position with no names, so each argument must line
         * up with the same slot in the primary constructor.
         */
        fun build(): MNCSearchResult {
            return MNCSearchResult(
                    total,
                    products,
                    categories,
                    categorySuggestions,
                    customCategories,
                    sndFilters,
                    catTree,
                    categoryInfo,
                    backFill,
                    sellers,
                    relatedKeywords,
                    defaultShipments,
                    productTags,
                    promotions,
                    storeDds,
                    storeDdTotal,
                    campaigns,
                    crossStorePromotionWeightZero,
                    events,
                    predictedCategoryIds
            )
        }
    }
}
