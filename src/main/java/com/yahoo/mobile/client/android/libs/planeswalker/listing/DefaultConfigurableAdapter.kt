/*
 * A ConfigurableAdapter backed by a fresh, empty AdapterConfiguration.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

class DefaultConfigurableAdapter : ConfigurableAdapter {
    override val configuration = AdapterConfiguration()
}
