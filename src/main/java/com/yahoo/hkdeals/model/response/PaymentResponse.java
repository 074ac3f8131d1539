/*
 * Carries a payment result as a code and a message string.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class PaymentResponse extends ServiceResponse {

    public String code;
    public String message;

}
