/*
 * Holds one promotion item with an integer id, type and promo price, Long times, and a nested
 * UtherActivityRules read from activity_rules, which stays null when that key is absent.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherPromotionItem(
    val id: Int = 0,
    @SerializedName("activity_type")
    val activityType: Int = 0,
    @SerializedName("promo_price")
    val promoPrice: Int = 0,
    @SerializedName("start_time")
    val startTime: Long = 0,
    @SerializedName("end_time")
    val endTime: Long = 0,
    val title: String? = null,
    val url: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("activity_rules")
    val activityRules: UtherActivityRules? = null
)
