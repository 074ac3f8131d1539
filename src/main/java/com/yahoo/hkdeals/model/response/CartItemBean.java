/*
 * Cart item list together with its total count, kept as text.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class CartItemBean extends ServiceResponse  {

    public String resultsTotal;
    public List<CartItem> items;
}
