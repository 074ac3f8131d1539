/*
 * Enumerates shipping-method filters with their wire values, and toString yields the value.
 * PostOffice carries "pay_post", the same value as Payment.PostOffice.
 */
package com.yahoo.mobile.client.android.monocle.criteria

enum class Shipment(override val value: String) : StringValue {
    Fast("ship_fast"),
    Cvs("ship_cvs"),
    SevenEleven("ship_711"),
    Family("ship_family"),
    HiLife("ship_hilife"),
    Free("ship_free"),
    Face("ship_face"),
    International("ship_intl"),
    PostOffice("pay_post"),
    Home("ship_home"),
    Ship("ship"),
    Metro("has_metro_express"),
    ;

    override fun toString(): String = value
}
