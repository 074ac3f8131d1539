/*
 * Holds one cross-store promotion as a value type whose seven fields all default to null when
 * absent.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherCrossStorePromotion(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val count: String? = null,
    val icon: String? = null,
    val weight: Int? = null,
    val tag: UtherPromotionTag? = null
)
