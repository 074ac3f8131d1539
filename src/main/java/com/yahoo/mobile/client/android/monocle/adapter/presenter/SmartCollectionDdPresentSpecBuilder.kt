/*
 * Wraps the product's smartCollection unchanged in a SmartCollectionDdPresentSpec, and a null
 * value stays null.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class SmartCollectionDdPresentSpecBuilder {

    fun build(product: MNCProduct): SmartCollectionDdPresentSpec =
        SmartCollectionDdPresentSpec(product.smartCollection)
}
