/*
 * Orders Variant objects by their cart item's update time, newest first, comparing the second
 * argument's value with the first's.
 */
package com.yahoo.hkdeals.ui.home;

import com.yahoo.hkdeals.model.response.Variant;

import java.util.Comparator;

public class MaxTimeComparator implements Comparator {

    @Override
    public int compare(Object time, Object anotherTime) {
        Variant v1 = (Variant) time;
        Variant v2 = (Variant) anotherTime;
        return v2.cartItem.getUpdateLong().compareTo(v1.cartItem.getUpdateLong());
    }
}
