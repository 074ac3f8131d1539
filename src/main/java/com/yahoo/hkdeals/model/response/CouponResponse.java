/*
 * List of orders for the coupon view. Each order holds id, date, merchant, amount, status and
 * shipment fields, and its items field is a single ItemsBean.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class CouponResponse extends ServiceResponse {

    public List<OrdersBean> orders;

    public static class OrdersBean extends ServiceResponse{

        public String id;
        public String createdDate;
        public String merchantId;
        public ItemsBean items;
        public String paymentAmount;
        public String status;
        public String property;
        public String shipmentName;
        public String shipmentType;


    }

    /**
     * Item fields match CouponCodeResponse.ItemsBean except disclaimer and pickupLocation. This
     * class extends nothing.
     */
    public static class ItemsBean {

        public String id;
        public String price;
        public String title;
        public String image;
        public String merchantId;
        public List<String> options;
        public boolean isPaperless;
        public String quantity;
        public String redeemStartDate; //優惠券有效開始時間
        public String redeemEndDate;   //优惠券有效结束时间


    }
}
