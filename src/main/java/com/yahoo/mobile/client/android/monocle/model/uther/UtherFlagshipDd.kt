/*
 * Models a flagship store block from JSON, with each field read through SerializedName from a key
 * with the ec_ prefix.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * Counts, level and IDs stay nullable strings rather than numbers, so callers must parse them and
 * handle null; productImageUrl holds UtherCommonItem objects rather than plain URL strings.
 */
data class UtherFlagshipDd(

    @SerializedName("ec_store_category_id")
    val storeCategoryId: String? = null,

    @SerializedName("ec_product_count")
    val productCount: String? = null,

    @SerializedName("ec_store_category_level")
    val storeCategoryLevel: String? = null,

    @SerializedName("ec_promotion_title")
    val promotionTitle: String? = null,

    @SerializedName("ec_store_url")
    val storeUrl: String? = null,

    @SerializedName("ec_store_logo")
    val storeLogo: String? = null,

    @SerializedName("ec_store_name")
    val storeName: String? = null,

    @SerializedName("ec_store_like_count")
    val storeLikeCount: String? = null,

    @SerializedName("ec_product_image_url")
    val productImageUrl: List<UtherCommonItem>? = null

)
