/*
 * Builds a title spec by copying the product's title unchanged, whatever the property.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class ProductTitlePresentSpecBuilder {

    fun build(product: MNCProduct): ProductTitlePresentSpec {
        return ProductTitlePresentSpec(product.title)
    }
}
