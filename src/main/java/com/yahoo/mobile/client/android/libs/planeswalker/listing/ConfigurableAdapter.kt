/*
 * Lets an adapter expose its AdapterConfiguration, which applyTo requires of nested adapters.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

interface ConfigurableAdapter {
    val configuration: AdapterConfiguration
}
