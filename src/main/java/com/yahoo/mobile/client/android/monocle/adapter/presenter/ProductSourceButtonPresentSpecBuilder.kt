/*
 * Decides, per app property, what label the product's source button carries. The build method
 * reads the current search conditions and the product, and its result is bound by
 * ProductSourceButtonPresenter. Only the Auction and HkAuction properties can produce a label.
 * Every other property returns an empty spec.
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
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class ProductSourceButtonPresentSpecBuilder(private val property: MNCAppProperty) {
    fun build(conditionData: MNCSearchConditionData, product: MNCProduct): ProductSourceButtonPresentSpec {
        return when (property) {
            // Auction and HkAuction share a single rule.
            Auction,
            HkAuction -> {
                // The label appears only when no nddGroupId is set in the search conditions and
                // the product is flagged as a duplicate. An empty id counts as absent, the same as
                // null.
                val text = if (conditionData.nddGroupId.isNullOrEmpty() && product.isDuplicateItem) {
                    string(R.string.ymnc_ndd_item_lable)
                } else {
                    null
                }
                ProductSourceButtonPresentSpec(text = text)
            }
            // These properties never label the source button.
            Sas -> ProductSourceButtonPresentSpec()
            Store -> ProductSourceButtonPresentSpec()
            Yahoo -> ProductSourceButtonPresentSpec()
            HkShopping -> ProductSourceButtonPresentSpec()
        }
    }
}
