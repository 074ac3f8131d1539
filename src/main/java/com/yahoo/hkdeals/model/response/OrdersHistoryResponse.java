/*
 * Lists past orders in summary form. Here amounts, fees and counts arrive as strings, and each
 * order carries its own item beans built on BaseProduct.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class OrdersHistoryResponse extends ServiceResponse {

    public List<OrdersBean> orders;

    public static class OrdersBean extends ServiceResponse {

        public String id;
        public String createdDate;
        public String status;
        public String paymentAmount;
        public String shippingFee;
        public String shipmentType;
        public String shipmentName;
        public String property;
        public String couponStatus;
        public String couponRedeemPeriodStartDate;
        public String couponRedeemPeriodEndDate;
        public String couponUnredeemedQuantity;
        public String merchantId;
        public String lastCouponRedeemedDate;
        public String name;
        public List<ItemsBean> items;
        /**
         * Compares property with "DEALS", case-sensitively; any other value gives false, and a
         * null property throws NullPointerException.
         */
        public boolean isDeals() {
            return property.equals("DEALS");
        }

        /**
         * A static nested class, so it can be built without an enclosing order instance.
         */
        public static class ItemsBean extends BaseProduct {

            public String image;
            public String shippedDate;
            public String price;
            public List<String> options;
        }


    }
}
