/*
 * Holds one store category as parsed by Gson; subCategory nests further categories of the same
 * type, so the parsed data forms a tree of any depth.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * storeCategoryId and name read either their own key or the given alternate key, and
 * isExpandSubcategory defaults to false.
 */
data class UtherStoreCategory (
        @SerializedName(value = "storeCategoryId",alternate = arrayOf("ec_store_category"))
        var storeCategoryId: String? = null,
        @SerializedName(value = "name", alternate = arrayOf("catname"))
        var name: String? = null,
        var count: String? = null,
        var level: String? = null,
        var isLeaf: String? = null,
        var parentStoreCategoryId: String? = null,
        var isExpandSubcategory: Boolean = false,
        val subCategory: List<UtherStoreCategory>? = null
)
