package com.yahoo.hkdeals.ui.home;

import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders lists of Variant by the update value of each list's first element, larger value first.
 */
public class VariantListSort implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        List A = (List) o1;
        List B = (List) o2;
        // Sorts the caller's lists in place. An empty list fails at get(0).
        Collections.sort(A, new MaxTimeComparator());
        Collections.sort(B, new MaxTimeComparator());
        BaseProduct s1 = (Variant) A.get(0);
        Variant s2 = (Variant) B.get(0);
        return s2.cartItem.getUpdateLong().compareTo(s1.cartItem.getUpdateLong());
    }
}
