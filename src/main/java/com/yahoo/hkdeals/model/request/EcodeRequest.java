/*
 * Request model listing the items to pay for, their total, payment capabilities and a preferred
 * method, plus three payment-method name constants. ProductItem is a static nested class, so it
 * needs no enclosing request, unlike the parts of CreateOrderRequest.
 */
package com.yahoo.hkdeals.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Request model for payment
 */
public class EcodeRequest extends BaseRequest {
    public static final String PAYMENT_METHOD_GOOGLEPAY = "GOOGLEPAY";
    public static final String PAYMENT_METHOD_CREDITCARD_GATEWAY = "CREDITCARD_GATEWAY";
    public static final String PAYMENT_METHOD_OCTOPUS = "OCTOPUS";

    public List<ProductItem> items;
    public String itemsAmount;
    public String[] paymentCapability;
    public String preferredPaymentMethod;
    /**
     * No default, so it stays null until set.
     */
    public String platform;

    /**
     * Use for detail product page, don't otherwise
     */
    public static class ProductItem implements Serializable {
        public String id;
        public String parentId ;
        public String merchantId ;
        public String[] paymentMethods;
        public boolean isGroupbuy;
    }
}
