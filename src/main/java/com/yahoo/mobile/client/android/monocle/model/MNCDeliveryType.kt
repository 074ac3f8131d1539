package com.yahoo.mobile.client.android.monocle.model

/**
 * Ways a product can be delivered.
 */
enum class MNCDeliveryType {
    Home,
    Store,
    Fast
}
