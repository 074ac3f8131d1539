/*
 * Order detail with coupons: payment, shipment and buyer data, the items bought, the coupons
 * issued and the discounts applied. Helper methods count the coupons and the refunded coupons,
 * tidy the creation time, and test for self pickup.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.QRCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponCodeResponse extends ServiceResponse {
    public String status;
    public String id;
    public String createdDate;
    public String paidDate;
    public String paymentAmount;
    public String paymentMethodText;
    public String refundedDate;
    public String shipmentType;   //SELF_PICKUP
    public String merchantId;
    public String property;
    public String shipmentName;
    public BuyerInfoModel buyerInfo;
    public String couponsPDF;
    public String couponStatus;
    public List<ItemsBean> items;
    public List<CouponsBean> coupons;
    public ArrayList<OrderDetailResponse.DiscountResp> discounts;

    public static class BuyerInfoBean extends ServiceResponse {
        public String buyerPhone;

    }

    public static class ItemsBean extends ServiceResponse {
        public String id;
        public String price;
        public String title;
        public String image;
        public String merchantId;
        public List<String> options;
        public boolean isPaperless ;
        public String quantity;
        public String redeemStartDate; //優惠券有效開始時間
        public String redeemEndDate;   //优惠券有效结束时间
        public String disclaimer;

        public PickupLocationBean pickupLocation;

        public static class PickupLocationBean extends ServiceResponse{
            public String id;
            public String description;
            public String latitude;
            public String longitude;
            public String address;
        }

    }

    public static class CouponsBean extends ServiceResponse {

        public String couponCode;
        public String startDate;
        public String endDate;
        public String redeemedDate;
        public String validationCode;
        public String status;
        public String qrcode;

        /**
         * Joins the start and end dates, each formatted by QRCodeUtils.DateFormat, with " - ".
         */
        public String getCouponTime() {
            return QRCodeUtils.DateFormat(startDate) + " - " + QRCodeUtils.DateFormat(endDate);
        }
    }

    /**
     * Returns 0 when coupons is null rather than throwing.
     */
    public int getCouponSize() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Counts only coupons whose status is exactly "REFUNDED"; a null or empty list gives 0.
     */
    public int getRefundCouponSize() {
        int refundedCount = 0;
        if (CollectionUtils.isNotEmpty(coupons)) {
            for (CouponsBean bean : coupons
            ) {
                if ("REFUNDED".equals(bean.status)) {
                    refundedCount++;
                }
            }
        }
        return refundedCount;
    }

    /**
     * Turns an ISO-style "T" separator into a space and passes null through.
     */
    public String getCreateData(){
        return createdDate != null ? createdDate.replace("T",  " "): null;
    }

    /**
     * Compares shipmentType with "SELF_PICKUP" and throws NullPointerException when shipmentType
     * is null.
     */
    public boolean isPickUpSelf(){
        return shipmentType.equals("SELF_PICKUP");
    }
}
