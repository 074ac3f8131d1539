/*
 * Holds one store's details as parsed by Gson, with counts, prices and ratings kept as nullable
 * strings; totalHitCount is the only numeric field.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * Six fields read either their own key or an ec_-prefixed alternate, and if both keys appear Gson
 * keeps the last one read; totalHitCount, property and storeTag read only their fixed key, and
 * totalHitCount stays 0 when that key is absent.
 */
data class UtherStoreDd (
        @SerializedName(value = "id", alternate = arrayOf("ec_store_id"))
        var id: String? = null,
        @SerializedName(value = "name", alternate = arrayOf("ec_store_name"))
        var name: String? = null,
        @SerializedName(value = "storeUrl", alternate = arrayOf("ec_store_url"))
        var storeUrl: String? = null,
        @SerializedName(value = "productCount", alternate = arrayOf("ec_product_count"))
        var productCount: String? = null,
        @SerializedName(value = "likeCount", alternate = arrayOf("ec_store_like_count"))
        var likeCount: String? = null,
        @SerializedName(value = "logoImageUrl", alternate = arrayOf("ec_store_logo"))
        var logoImageUrl: String? = null,
        var shippingSpeedInDay: String? = null,
        var avgRating: String? = null,
        var minShippingPrice: String? = null,
        var activityInfoMessage: String? = null,
        var activityInfoType: String? = null,
        @SerializedName("total-hit-count")
        var totalHitCount: Int = 0,
        @SerializedName("ec_store_property")
        var property: String? = null,
        @SerializedName("ec_store_tag")
        var storeTag: List<String>? = null
)
