/*
 * A purchasable variant built on BaseProduct; the second constructor takes the fields needed for
 * buying from a product, together with a chosen quantity.
 */
package com.yahoo.hkdeals.model.response;

public class Variant extends BaseProduct {


    public Variant() {
    }

    /**
     * These are plain field assignments, so the variant shares the product's images and
     * optionValues objects rather than holding copies.
     */
    public Variant(ProductResponse response, int quantity) {
        shippingInfo = response.shippingInfo;
        status = response.status;
        minPurchaseQuantity = response.minPurchaseQuantity;
        maxPurchaseQuantity = response.maxPurchaseQuantity;
        stepPurchaseQuantity = response.stepPurchaseQuantity;
        availableQuantity = response.availableQuantity;
        id = response.id;
        currentPrice = response.currentPrice;
        this.quantity = quantity;
        images=response.images;
        shortTitle=response.shortTitle;
        optionValues = response.optionValues;
        shippingRuleId=response.shippingRuleId;
    }


}
