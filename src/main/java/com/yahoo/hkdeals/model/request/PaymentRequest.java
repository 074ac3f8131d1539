/*
 * Payment request whose method and gateway are fixed at construction to the Google Pay and TapPay
 * names, after the base constructor has filled the cookies; only paymentToken can change.
 */
package com.yahoo.hkdeals.model.request;

/**
 * Request model for payment
 */
public class PaymentRequest extends BaseRequest {
    public static final String PAYMENT_METHOD_GOOGLEPAY = "GOOGLEPAY";
    public static final String GATEWAY_TAPPAY = "TAPPAY";

    public final String paymentMethod;
    public final String gateway;

    public String paymentToken;

    public PaymentRequest(){
        super();
        this.paymentMethod = PAYMENT_METHOD_GOOGLEPAY;
        this.gateway = GATEWAY_TAPPAY;
    }
}
