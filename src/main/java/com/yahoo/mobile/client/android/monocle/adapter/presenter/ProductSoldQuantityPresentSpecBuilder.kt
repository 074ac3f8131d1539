/*
 * Chooses, per app property, whether a product card shows a sold-quantity label. The property is
 * fixed at construction, and build maps each product to a ProductSoldQuantityPresentSpec that
 * ProductSoldQuantityPresenter later binds. Only HkShopping can produce text; every other property
 * yields an empty spec, so the label stays hidden there.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Auction
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.HkAuction
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.HkShopping
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Sas
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Store
import com.yahoo.mobile.client.android.monocle.MNCAppProperty.Yahoo
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * The exhaustive when over MNCAppProperty means adding a property forces a decision here.
 */
class ProductSoldQuantityPresentSpecBuilder(private val property: MNCAppProperty) {
    fun build(product: MNCProduct): ProductSoldQuantityPresentSpec {
        return when (property) {
            Auction -> ProductSoldQuantityPresentSpec()
            Sas -> ProductSoldQuantityPresentSpec()
            Store -> ProductSoldQuantityPresentSpec()
            Yahoo -> ProductSoldQuantityPresentSpec()
            HkAuction -> ProductSoldQuantityPresentSpec()
            // HkShopping is the only branch that can produce a non-null text.
            HkShopping -> {
                // When the product asks to hide its quantity, the spec stays empty, just like the
                // other properties.
                if (product.isHideSoldQuantity()) {
                    ProductSoldQuantityPresentSpec()
                } else {
                    // The sales volume is formatted as text into the localized template, so a
                    // volume of 12 becomes "12" inside that string.
                    val soldQuantity = string(R.string.ymnc_item_sell_quantity, product.salesVolume.toString())
                    ProductSoldQuantityPresentSpec(text = soldQuantity)
                }
            }
        }
    }
}
