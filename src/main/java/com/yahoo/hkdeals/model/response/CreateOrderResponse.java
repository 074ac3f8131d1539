/*
 * Result of creating an order: a code and message, the order id, payment URLs for start, success,
 * failure and cancel, the payment gateways allowed, and any per-product quantity-limit errors.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.io.Serializable;
import java.util.List;

public class CreateOrderResponse extends ServiceResponse {

    public String code;
    public String message;
    public String orderId;
    public String paymentUrl;
    public String paymentSuccessUrl;
    public String paymentFailedUrl;
    public String paymentCancelUrl;
    public List<PaymentGateway> allowedPaymentGateway;
    public List<ErrorQuantity> errorQuantityLimit;

    /**
     * Inner class, not static, so each instance is tied to a CreateOrderResponse. It reports a
     * product's remaining and maximum quantity as strings, along with the variant ids concerned.
     */
    public class ErrorQuantity implements Serializable {
        public String productId;
        public String remainingQuantity;
        public String maxPurchaseQuantity;

        public String [] variantIds;
    }

    /**
     * Static class holding, for one gateway and payment method, its own set of payment, success,
     * failure and cancel URLs.
     */
    public static class PaymentGateway implements Serializable {
        public String gateway;
        public String paymentMethod;
        public String paymentUrl;
        public String paymentSuccessUrl;
        public String paymentFailedUrl;
        public String paymentCancelUrl;
    }
}
