/*
 * Holds one category count row, where catX accepts any of ec_cat0 to ec_cat6, keeps the last one
 * read and is written back as ec_cat0.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherCatX(
    @SerializedName(value = "ec_cat0", alternate = ["ec_cat1", "ec_cat2", "ec_cat3", "ec_cat4", "ec_cat5", "ec_cat6"])
    val catX: String? = null,
    @SerializedName("catname")
    val catName: String? = null,
    val count: String? = null,
    val id: String? = null
)
