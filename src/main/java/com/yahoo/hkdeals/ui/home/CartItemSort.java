package com.yahoo.hkdeals.ui.home;

import com.yahoo.hkdeals.model.response.CartItem;

import java.util.Comparator;

public class CartItemSort implements Comparator {
    @Override
    public int compare(Object item01, Object item02) {
        CartItem object1=(CartItem)item01;
        CartItem object2=(CartItem)item02;
        // Ascending by getUpdateLong(), smallest value first.
        return object1.getUpdateLong().compareTo(object2.getUpdateLong());
    }

}
