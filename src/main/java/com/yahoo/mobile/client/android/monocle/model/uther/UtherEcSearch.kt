/*
 * Holds one search response as a Gson-mapped object, where each JSON key with an "ec_" prefix
 * fills one typed list. Nothing in it is computed; callers read the lists they need after
 * deserialization. Any key absent from the JSON leaves its field null rather than an empty list,
 * so readers must handle null.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * The seven category levels share UtherCatX, and three category fields share UtherCatInfo. For
 * stores, Gson accepts either "ec_stores" or "ec_match_stores"; if both appear, the one read last
 * wins.
 */
data class UtherEcSearch(
        val hits: List<UtherProduct>? = null,
        @SerializedName("ec_cat0") val cat0: List<UtherCatX>? = null,
        @SerializedName("ec_cat1") val cat1: List<UtherCatX>? = null,
        @SerializedName("ec_cat2") val cat2: List<UtherCatX>? = null,
        @SerializedName("ec_cat3") val cat3: List<UtherCatX>? = null,
        @SerializedName("ec_cat4") val cat4: List<UtherCatX>? = null,
        @SerializedName("ec_cat5") val cat5: List<UtherCatX>? = null,
        @SerializedName("ec_cat6") val cat6: List<UtherCatX>? = null,
        @SerializedName("ec_promotions") val promotions: List<UtherPromotion>? = null,
        @SerializedName("ec_attribute_filter") val attributeFilter: List<UtherAttributeFilter>? = null,
        @SerializedName("ec_cluster_filter") val clusterFilter: List<UtherClusterFilter>? = null,
        @SerializedName("ec_flagship_DD") val flagshipDd: List<UtherFlagshipDd>? = null,
        @SerializedName("ec_store_dd") val storeDd: List<UtherStoreDd>? = null,
        @SerializedName("ec_product_tags") val productTags: List<UtherProductTag>? = null,
        @SerializedName("ec_campaigns") val campaigns: List<UtherCampaigns>? = null,
        @SerializedName("ec_cat_info") val catInfo: List<UtherCatInfo>? = null,
        @SerializedName("ec_cat_tree") val catTree: List<UtherCatTree>? = null,
        @SerializedName("ec_catsuggestion") val catSuggestion: List<UtherCatSuggestion>? = null,
        @SerializedName("ec_seller") val seller: List<UtherSeller>? = null,
        @SerializedName("ec_cross_store_promotions") val crossStorePromotions: List<UtherCrossStorePromotion>? = null,
        @SerializedName("ec_store_category") val storeCategory: List<UtherStoreCategory>? = null,
        @SerializedName("ec_store_category_info") val storeCategoryInfo: List<UtherCatInfo>? = null,
        @SerializedName("ec_store_category_path") val storeCategoryPath: List<UtherCatInfo>? = null,
        @SerializedName("ec_default_shipments") val defaultShipments: List<UtherDefaultShipment>? = null,
        @SerializedName(value = "ec_stores", alternate = arrayOf("ec_match_stores")) val stores: List<UtherMatchStores>? = null,
        @SerializedName("ec_events") val events: List<UtherEvent>? = null
)
