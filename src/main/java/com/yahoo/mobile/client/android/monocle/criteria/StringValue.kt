/*
 * Gives each enum constant one wire string, read through value.
 */
package com.yahoo.mobile.client.android.monocle.criteria

interface StringValue {
    val value: String
}
