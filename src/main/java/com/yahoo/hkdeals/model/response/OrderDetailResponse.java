/*
 * Holds one order's details: money amounts as floats, shipping, buyer info, messages, coupons,
 * items and discounts. getGoodsTotalPrice derives the goods subtotal from the items alone.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;

public class OrderDetailResponse extends ServiceResponse {

    public String id;
    public String createdDate;
    public String status;
    public String paymentMethodText;
    public String refundedDate;
    public float paymentAmount;
    public float shippingFee;
    public String shipmentType;
    public String shipmentName;
    public String property;
    public String couponsPDF;
    public String couponStatus;
    public String merchantId;
    public BuyerInfoModel buyerInfo;
    public ArrayList<OrderMessage> messages;
    public ArrayList<Coupon> coupons;
    public ArrayList<OrderItem> items;
    public ArrayList<DiscountResp> discounts;
    public boolean isCOD;

    /**
     * Sums quantity times unit price over the items, leaving out shippingFee and discounts; a null
     * or empty list gives 0. Example: 2 items at 15.5 and 1 at 9 give 31 + 9 = 40.
     */
    public float getGoodsTotalPrice() {
        float total = 0F;
        if (CollectionUtils.isNotEmpty(items)) {
            for (OrderItem item : items) {
                int quantity = item.quantity;
                float price = item.price;
                total = total + quantity * price;
            }
        }
        return total;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing OrderDetailResponse instance.
     */
    public class DiscountResp extends ServiceResponse {
        public String name;
        public float amount;
        public String type;
    }

    public class OrderMessage extends ServiceResponse {
        public String content;
        public String updateDate;

    }

}
