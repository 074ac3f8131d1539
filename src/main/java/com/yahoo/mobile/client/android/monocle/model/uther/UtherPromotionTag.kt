/*
 * Pairs a tag name with a weight that stays null, not 0, when absent.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherPromotionTag(
    val name: String? = null,
    val weight: Int? = null
)
