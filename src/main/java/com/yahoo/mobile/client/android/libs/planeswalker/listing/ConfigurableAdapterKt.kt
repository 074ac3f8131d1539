/*
 * Runs a setup block with an adapter's configuration or event hub as the receiver.
 */
@file:JvmName("ConfigurableAdapterKt")

package com.yahoo.mobile.client.android.libs.planeswalker.listing

fun ConfigurableAdapter.config(init: AdapterConfiguration.() -> Unit) = init(configuration)

fun ConfigurableAdapter.eventHub(init: AdapterEventHub.() -> Unit) = init(configuration.eventHub)
