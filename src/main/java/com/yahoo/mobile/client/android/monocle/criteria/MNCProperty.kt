/*
 * Lists the search properties as wire values and maps each one to an app-level property, a logging
 * value and an optional display name. Lookup from a string goes through fromValue, which the
 * deprecated convertFromString also calls.
 */
package com.yahoo.mobile.client.android.monocle.criteria

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import kotlin.jvm.JvmStatic

enum class MNCProperty(override val value: String) : StringValue {
    /**
     * [MNCAppProperty.Auction]
     */
    Auction("auction"),

    /**
     * [MNCAppProperty.Sas]
     */
    Shopping("shopping"),

    /**
     * [MNCAppProperty.Store]
     */
    Store("store"),

    /**
     * [MNCAppProperty.HkShopping]
     */
    HkBrandStore("hkbrandstore"),

    /**
     * [MNCAppProperty.HkShopping]
     */
    HkDeals("hkdeals"),

    /**
     * [MNCAppProperty.HkAuction]
     */
    HkAuction("hkauction2"),

    /**
     * No [MNCAppProperty]
     */
    OneEc("oneec"),

    /**
     * [MNCAppProperty.Sas]
     */
    Sas("sas"),

    /**
     * No [MNCAppProperty]
     */
    All("all"),
    ;

    companion object {
        @Deprecated("Use fromValue() instead", ReplaceWith("MNCProperty.fromValue(value)"))
        @JvmStatic
        fun convertFromString(value: String?): MNCProperty? = fromValue(value)

        @JvmStatic
        fun fromValue(value: String?): MNCProperty? = values().find { it.value.equals(value, true) }
    }

    override fun toString(): String = value

    /**
     * The associated [MNCAppProperty] of this `MNCProperty`
     */
    internal val appProperty: MNCAppProperty?
        get() =
            when (this) {
                Auction -> MNCAppProperty.Auction
                // Shopping and Sas share one app property, while OneEc and All fall to else and
                // give null.
                Shopping, Sas -> MNCAppProperty.Sas
                Store -> MNCAppProperty.Store
                HkBrandStore, HkDeals -> MNCAppProperty.HkShopping
                HkAuction -> MNCAppProperty.HkAuction
                else -> null
            }

    /**
     * The associated property value(s) to insert into `MNCProperty` field in event labels/logs
     */
    val prismPropertyValue: String
        get() =
            when (this) {
                // Only Store and Sas log a value that differs from their wire value, so Shopping
                // and Sas both log "shopping".
                Store -> "mall"
                Sas -> "shopping"
                else -> value
            }

    internal val propertyName: String?
        get() =
            when (this) {
                // Only these three constants have a display name, resolved from string resources
                // on each read; every other constant returns null.
                Auction -> string(R.string.ymnc_filter_source_auction)
                Sas -> string(R.string.ymnc_filter_source_shopping)
                Store -> string(R.string.ymnc_filter_source_store)
                else -> null
            }
}
