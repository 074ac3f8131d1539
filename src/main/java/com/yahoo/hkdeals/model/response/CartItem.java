/*
 * Cart entry holding group, merchant and product ids, with quantity and update time kept as
 * strings. getUpdateTime swaps "T" for a space, and getUpdateLong passes that text to TimerUtils
 * with a pattern chosen by its number of colon-separated parts.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.utils.TimerUtils;

public class CartItem extends ServiceResponse {

    public String groupId;
    public String merchantId;
    public String productId;
    public String quantity;
    public String updatedDate;

    /**
     * Fewer than three colon-separated parts means there are no seconds, so "HH:mm" (two parts)
     * uses the minute pattern; "HH:mm:ss" has three parts and uses the seconds pattern.
     */
    public Long getUpdateLong() {
        String[] timeParts = getUpdateTime().split(":");
        if (timeParts.length < 3) {
            return TimerUtils.format(getUpdateTime(), "yyyy-MM-dd HH:mm");
        } else {
            return TimerUtils.format(getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
        }
    }
    /**
     * Throws NullPointerException when updatedDate is null, and so does getUpdateLong, which calls
     * this.
     */
    public String getUpdateTime() {
        return updatedDate.replace("T", " ");
    }

    /**
     * Fields that no constructor sets stay null until filled from a response.
     */
    public CartItem(String productId, String quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }

    public CartItem(String productId) {
        this.productId = productId;
    }

    public CartItem() {
    }

    @Override
    public String toString() {
        return "CartItem{" +
                "groupId='" + groupId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", productId='" + productId + '\'' +
                ", quantity='" + quantity + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                '}';
    }

}
