/*
 * Orders Variant items by whether either one's max purchase quantity is "0": it returns -1 if so,
 * otherwise 1, and never 0.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import com.yahoo.hkdeals.model.response.Variant;

import java.util.Comparator;

public class TimeLimitSort implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        int result   = 0;

        Variant item1 = (Variant) o1;
        Variant item2 = (Variant) o2;

        if ("0".equals(item1.getMaxPurchaseQuantity()) || "0".equals(item2.getMaxPurchaseQuantity())) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }
}
