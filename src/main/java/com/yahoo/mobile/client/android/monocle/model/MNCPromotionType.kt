/*
 * Promotion kinds keyed by their wire string. fromValue matches that string case-insensitively and
 * returns None for null or unknown input.
 */
package com.yahoo.mobile.client.android.monocle.model

enum class MNCPromotionType(private val value: String) {
    None(""),
    Cross("CROSS_PROMO"),
    Basic("BASIC_PROMO");

    companion object {
        fun fromValue(value: String?) = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: None
    }
}
