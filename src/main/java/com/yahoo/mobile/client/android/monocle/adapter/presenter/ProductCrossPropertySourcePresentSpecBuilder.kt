/*
 * Builds the spec for the cross-property source label, which only the Yahoo app property can fill.
 * Every other property gets the empty default.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class ProductCrossPropertySourcePresentSpecBuilder(private val property : MNCAppProperty) {

    private val crossPropertySourceId = R.id.ymnc_srp_item_cross_property_source

    /**
     * The product's own property is mapped to an app property whose name becomes the label, with
     * Shopping and Sas both mapping to Sas. A null product property or any unmapped value falls
     * through both lets to the elvis default, which hides the source.
     */
    fun build(product : MNCProduct) : ProductCrossPropertySourcePresentSpec =
        if(property == MNCAppProperty.Yahoo){
            (product.property)?.let { p ->
                when (p) {
                    MNCProperty.Shopping, MNCProperty.Sas -> MNCAppProperty.Sas
                    MNCProperty.Auction -> MNCAppProperty.Auction
                    MNCProperty.Store -> MNCAppProperty.Store
                    else -> null
                }?.let { appProperty ->
                    ProductCrossPropertySourcePresentSpec(
                        centerRightInfo = crossPropertySourceId,
                        showSource = true,
                        text = MNCAppProperty.getPropertyName(appProperty)
                    )
                }
            } ?: ProductCrossPropertySourcePresentSpec()
        }else{
            ProductCrossPropertySourcePresentSpec()
        }

}
