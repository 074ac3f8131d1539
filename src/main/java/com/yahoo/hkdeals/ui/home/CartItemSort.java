/*
 * Orders CartItem objects by ascending getUpdateLong value through a raw Comparator, casting each
 * argument, so any other element type throws ClassCastException.
 */
package com.yahoo.hkdeals.ui.home;

import com.yahoo.hkdeals.model.response.CartItem;

import java.util.Comparator;

public class CartItemSort implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        CartItem firstItem=(CartItem)first;
        CartItem secondItem=(CartItem)second;
        return firstItem.getUpdateLong().compareTo(secondItem.getUpdateLong());
    }

}
