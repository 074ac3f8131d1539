/*
 * Single coupon with its code, validity dates, validation code, status and QR code value.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class Coupon extends ServiceResponse {

    public String couponCode;
    public String startDate;
    public String endDate;
    public String validationCode;
    public String status;
    public String qrcode;
}
