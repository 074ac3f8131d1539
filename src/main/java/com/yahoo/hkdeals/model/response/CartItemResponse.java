/*
 * Cart listing with a total, its items and the ids that failed; getTotalNum puts the raw total
 * inside a Chinese count label, such as "共3件" for "3".
 */
package com.yahoo.hkdeals.model.response;

import java.util.List;

public class CartItemResponse extends BaseResponse {

    public String resultsTotal;
    public List<CartItem> items;
    public String[] failedIds;

    public String getTotalNum() {
        return "共" + resultsTotal + "件";
    }

    
}
