/*
 * Holds one store record parsed by Gson, where each field reads an "ec_"-prefixed JSON key.
 * Several fields also accept a shorter alternate key, such as "id" or "name", so one class can
 * read either key style. Every field is nullable and defaults to null, so a missing key leaves
 * null.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * Counts, ratings and IDs are kept as raw strings, so callers must convert them to numbers.
 * payType is a list of common items, and property has no annotation, so it reads the JSON key
 * "property" under Gson's default naming.
 */
data class UtherMatchStores (
    @SerializedName("ec_prostoreid", alternate = ["id"])
    val storeId: String? = null,
    @SerializedName(value = "ec_newratingavg")
    val newRatingAvg: String? = null,
    @SerializedName(value = "ec_productcount", alternate = ["product_count"])
    val productCount: String? = null,
    @SerializedName(value = "ec_storename", alternate = ["name"])
    val storeName: String? = null,
    @SerializedName(value = "ec_promotion")
    val promotion: String? = null,
    @SerializedName(value = "ec_icon_uri", alternate = ["icon_uri"])
    val iconUri: String? = null,
    @SerializedName(value = "ec_bannertype")
    val bannerType: String? = null,
    @SerializedName(value = "ec_description")
    val description: String? = null,
    @SerializedName(value = "ec_store_url", alternate = ["url"])
    val storeUrl: String? = null,
    @SerializedName(value = "ec_superior")
    val superior: String? = null,
    @SerializedName(value = "ec_hotproduct")
    val hotProduct: String? = null,
    @SerializedName(value = "ec_ratingpeople", alternate = ["rating"])
    val ratingPeople: String? = null,
    @SerializedName(value = "ec_promoid")
    val promoId: String? = null,
    @SerializedName(value = "ec_logo_uri")
    val logoUri: String? = null,
    @SerializedName(value = "ec_paytype")
    val payType: List<UtherCommonItem>? = null,
    @SerializedName(value = "ec_logo")
    val logo: String? = null,
    val property: String? = null,
    @SerializedName(value = "store_tag")
    val storeTags: List<String>? = null
)
